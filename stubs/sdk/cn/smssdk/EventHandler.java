package cn.smssdk;

/**
 * Stand-in for the SMSSDK's EventHandler: told the outcome of each SMSSDK request, on a
 * background thread.
 */
public class EventHandler {

    /**
     * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE or EVENT_SUBMIT_VERIFICATION_CODE
     * @param result SMSSDK.RESULT_COMPLETE or RESULT_ERROR
     * @param data   on success a Boolean (get: false, the code goes by SMS) or a HashMap with
     *               "country" and "phone" (submit); on error the Throwable
     */
    public void afterEvent(int event, int result, Object data) {
    }
}

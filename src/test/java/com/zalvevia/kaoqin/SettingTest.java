/*
 * Robolectric tests of the settings screen. They flip the vibration and sound switches and check
 * the stored preferences. They also set reminder times through a choice dialog and then a time
 * picker, and check the alarms in the shadow AlarmManager, what firing those alarms shows, and
 * which alarms a boot broadcast schedules again. Expected trigger times come from the clock via
 * at(), so two tests wait briefly when the current minute is about to end.
 */
package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.main.activities.SettingActivity;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.receiver.OffDutyAlarmReceiver;
import com.zalvevia.kaoqin.main.receiver.OnDutyAlarmReceiver;
import com.zalvevia.kaoqin.main.widget.CommonTipsDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class SettingTest extends AppTestSupport {

    /** Taps a reminder row and picks hour:minute in the time picker it leads to. */
    private static void setReminder(SettingActivity setting, int row, int hour, int minute) {
        setting.findViewById(row).performClick();
        // The row first opens an alert dialog. Its negative button leads on to the time picker,
        // and its positive button clears the reminder instead, as the third test relies on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The picker is only shown after the looper runs, so getLatestDialog would otherwise still
        // return the alert dialog.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the picker's confirm handler save the time and schedule the alarm
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    /**
     * Returns the default-zone millis for today moved by daysAhead days, at hour:minute:00.000.
     * For example, at(1, 0, 0) is the next midnight, and Calendar.add carries across month ends.
     */
    private static long at(int daysAhead, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, daysAhead);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    @Test
    public void theSwitchesAreKeptInPreferencesAndTheApp() {
        SettingActivity setting = ShellTest.openSetting(loginToMain());
        CheckBox vibrator = setting.findViewById(R.id.cb_setting_vibrator);
        // Vibration starts switched on, so one click turns it off.
        assertTrue(vibrator.isChecked());

        vibrator.performClick();
        setting.findViewById(R.id.cb_setting_audio).performClick();
        // The latest toast comes from the audio click, the last one made.
        assertEquals("打卡声音关", ShadowToast.getTextOfLatestToast());
        assertFalse(HRApp.isVibrator);
        assertFalse(HRApp.isAudio);
        assertEquals("off", PreferencesUtil.getString("vibrator"));
        assertEquals("off", PreferencesUtil.getString("audio"));
    }

    @Test
    public void anOnDutyTimeSetsTheAlarmThatRemindsOnWeekdaysAndReArms() throws Exception {
        SettingActivity setting = ShellTest.openSetting(loginToMain());
        // A time already past is set for tomorrow, as the last test checks. If the minute ended
        // between reading the clock and scheduling, the alarm would move a day and at(0, ...)
        // would fail.
        if (Calendar.getInstance().get(Calendar.SECOND) > 55) {
            Thread.sleep(5000); // the reminder is due within the minute it is set for
        }
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
        // For example, 9:05 gives "09:05". The same string must appear in the label and under
        // "on_time".
        String time = String.format("%02d:%02d", hour, minute);
        setReminder(setting, R.id.setting_onduty_layout, hour, minute);

        assertEquals(time, ((TextView) setting.findViewById(R.id.setting_onduty_time)).getText().toString());
        assertEquals(time, PreferencesUtil.getString("on_time"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(at(0, hour, minute), alarm.triggerAtTime);

        // fireAlarm delivers the alarm's PendingIntent, and settle lets the receiver's work
        // finish.
        alarms().fireAlarm(alarm);
        settle();
        int day = now.get(Calendar.DAY_OF_WEEK);
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        // On weekdays a CommonTipsDialog shows and vibration runs until the dialog is closed. On
        // Saturday and Sunday nothing vibrates.
        if (day != Calendar.SATURDAY && day != Calendar.SUNDAY) {
            Dialog tips = ShadowDialog.getLatestDialog();
            assertTrue(tips instanceof CommonTipsDialog && tips.isShowing());
            assertEquals("晨星考勤上班打卡提醒", ((TextView) tips.findViewById(R.id.tv_dialog_common_tips_message)).getText().toString());
            assertTrue(shadowOf(vibrator).isVibrating());
            tips.findViewById(R.id.btn_dialog_common_tips_close).performClick();
            assertFalse(shadowOf(vibrator).isVibrating());
        } else {
            assertFalse(shadowOf(vibrator).isVibrating());
        }
        // getNextScheduledAlarm removes the alarm it returns, unlike peekNextScheduledAlarm. Here
        // it is the alarm scheduled again for the same time tomorrow.
        ShadowAlarmManager.ScheduledAlarm next = alarms().getNextScheduledAlarm();
        assertEquals(at(1, hour, minute), next.triggerAtTime);
        assertEquals(OnDutyAlarmReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noReminderCancelsItsAlarmAndABootReArmsOnlyTheTimesSet() {
        SettingActivity setting = ShellTest.openSetting(loginToMain());
        // Shifting by 12 hours keeps both reminder times out of the current hour. At 15:20, for
        // example, hour is 3, so off duty is set to 03:00 and on duty to 03:30.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        setReminder(setting, R.id.setting_offduty_layout, hour, 0);
        setReminder(setting, R.id.setting_onduty_layout, hour, 30);
        // Reopening the on-duty row and choosing the positive button clears that reminder and
        // cancels its alarm.
        setting.findViewById(R.id.setting_onduty_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("不提醒", ((TextView) setting.findViewById(R.id.setting_onduty_time)).getText().toString());
        assertEquals(1, alarms().getScheduledAlarms().size());

        // Resetting drops every scheduled alarm, so the counts below show only what the boot
        // receiver schedules.
        ShadowAlarmManager.reset();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // Today if hour is later than now, otherwise tomorrow. At 15:20, hour is 3, so the alarm
        // is tomorrow at 03:00. At 09:10, hour is 21, so it is today at 21:00.
        assertEquals(at(hour > Calendar.getInstance().get(Calendar.HOUR_OF_DAY) ? 0 : 1, hour, 0), alarm.triggerAtTime);
        assertEquals(OffDutyAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarms().fireAlarm(alarm);
        settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonTipsDialog);
        // After firing, the off-duty alarm is set again for tomorrow at the same hour.
        assertEquals(at(1, hour, 0), alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aReminderTimeAlreadyPastIsSetForTomorrowAlsoAtBoot() throws Exception {
        SettingActivity setting = ShellTest.openSetting(loginToMain());
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.HOUR_OF_DAY) == 0 && now.get(Calendar.MINUTE) == 0) {
            Thread.sleep(61000); // 00:00 must have passed
        }
        setReminder(setting, R.id.setting_onduty_layout, 0, 0);
        // 00:00 today has already gone, so the alarm is for the coming midnight.
        assertEquals(at(1, 0, 0), alarms().peekNextScheduledAlarm().triggerAtTime);

        ShadowAlarmManager.reset();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        // The boot receiver computes the same next-day time from the stored value.
        assertEquals(at(1, 0, 0), alarms().peekNextScheduledAlarm().triggerAtTime);
    }
}

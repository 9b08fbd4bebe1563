package com.zalvevia.kaoqin.main.view.sortlistview;

import java.util.Comparator;

/**
 * 按sortLetters排序: "@" first, then the letters A-Z, "#" (names not starting with a letter) last.
 * Items with the same letter keep their order.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        // Ranks are 0..2, so the difference can't overflow.
        int result = rank(o1.sortLetters) - rank(o2.sortLetters);
        if (result != 0) {
            return result;
        }
        // Same rank means string order. Equal letters give 0, which a stable sort such as
        // Collections.sort keeps in order. Null sortLetters throws.
        return o1.sortLetters.compareTo(o2.sortLetters);
    }

    private static int rank(String sortLetters) {
        if (sortLetters.equals("@")) {
            return 0;
        } else if (sortLetters.equals("#")) {
            return 2;
        }
        return 1;
    }
}

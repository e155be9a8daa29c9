package com.miroria.api.utils;

class DateComponent {

    final SDate owner;
    public String text;
    public int index;

    DateComponent(SDate owner) {
        this.owner = owner;
    }

    public boolean isSet() {
        if (AGlobal.flowSwitch) return (text.length() & 1) != 0;
        return text == null ? false : text.length() > 0;
    }

    /** The part of a date this component is taken for: 'd', 'M' or 'y'; 0 while unknown. */
    char type;
    /** Whether the type was only guessed (the text could be another part). */
    boolean guessed;

    Character getType() {
        return type;
    }

    static boolean isStringNumeric(String s) {
        if (s == null || s.length() == 0) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return false;
        }
        return true;
    }

    /** A component with the part its text most likely is; null for an empty or unreadable text. */
    static DateComponent getLikelyDateComponent(String s) {
        if (s == null || s.trim().length() == 0) return null;
        DateComponent c = new DateComponent(null);
        c.text = s.trim();
        if (!isStringNumeric(c.text)) {
            c.type = 'M';
            return c;
        }
        int v = Integer.parseInt(c.text);
        if (c.text.length() >= 3 || v > 31 || v == 0) c.type = 'y';
        else if (v > 12) c.type = 'd';
        else c.guessed = true;
        return c;
    }

    /** The order of day, month and year in the locale's short dates, such as "dMy". */
    static String localeOrder(java.util.Locale locale) {
        String p = ((java.text.SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT,
                locale == null ? java.util.Locale.getDefault() : locale)).toPattern();
        StringBuilder order = new StringBuilder();
        for (char ch : p.toCharArray()) {
            if ((ch == 'd' || ch == 'M' || ch == 'y') && order.indexOf(String.valueOf(ch)) < 0) order.append(ch);
        }
        for (char ch : "dMy".toCharArray()) {
            if (order.indexOf(String.valueOf(ch)) < 0) order.append(ch);
        }
        return order.toString();
    }

    /** Gives the components whose part is open the parts left, in the locale's order. */
    static void adjustDateComponentAssignments(DateComponent c1, DateComponent c2, DateComponent c3,
            java.util.Locale locale) {
        DateComponent[] all = { c1, c2, c3 };
        String order = localeOrder(locale);
        for (int pos = 0; pos < 3; pos++) {
            if (all[pos].type != 0) continue;
            char want = order.charAt(pos);
            if (!taken(all, want)) {
                all[pos].type = want;
                continue;
            }
            for (char ch : order.toCharArray()) {
                if (ch != 'y' && !taken(all, ch)) {
                    all[pos].type = ch;
                    break;
                }
            }
            if (all[pos].type == 0) all[pos].type = 'y';
        }
    }

    private static boolean taken(DateComponent[] all, char type) {
        for (DateComponent c : all) {
            if (c.type == type) return true;
        }
        return false;
    }

    /**
     * How sure the reading is: 10 when each part is certain, 3 less for each guessed part, 0 when
     * a part repeats or is out of range.
     */
    static int getAdjustedDateRating(DateComponent c1, DateComponent c2, DateComponent c3, java.util.Locale locale) {
        DateComponent[] all = { c1, c2, c3 };
        int rating = 10;
        for (DateComponent c : all) {
            if (c.type == 0) return 0;
            for (DateComponent o : all) {
                if (o != c && o.type == c.type) return 0;
            }
            if (isStringNumeric(c.text)) {
                int v = Integer.parseInt(c.text);
                if (c.type == 'd' && (v < 1 || v > 31) || c.type == 'M' && (v < 1 || v > 12)) return 0;
            }
            if (c.guessed) rating -= 3;
        }
        return rating;
    }

    /** The SimpleDateFormat letters of this component. */
    String getSimpleDateFormatString() {
        switch (type) {
            case 'd':
                return "dd";
            case 'M':
                return isStringNumeric(text) ? "MM" : (text.length() > 3 ? "MMMM" : "MMM");
            default:
                return text.length() <= 2 ? "yy" : "yyyy";
        }
    }
}

// Stand-in for Facebook Audience Network's R: as in a merged build, each id is the app's id of the same name.
package com.facebook.ads;

public final class R {
    public static final class id {
        public static final int icon = appId("icon");
        public static final int image = appId("image");
        public static final int search_button = appId("search_button");
        public static final int text = appId("text");
        public static final int title = appId("title");
    }

    private static int appId(String name) {
        try {
            return com.sytenia.powerclean2020.R.id.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return android.view.View.NO_ID;
        }
    }
}

// Stand-in for TuSDK's TuSdkResult (org.lasque.tusdk.core): the images a component hands back.
package org.lasque.tusdk.core;

import java.util.ArrayList;

public class TuSdkResult {
    public ArrayList<Image> images = new ArrayList<>();

    public static class Image {
        public String path;

        public Image(String path) {
            this.path = path;
        }

        @Override
        public String toString() {
            return path;
        }
    }
}

// Stand-in for the lzy ImagePicker's ImageItem (com.lzy.imagepicker.bean): a picked image.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;
    public String path;
}

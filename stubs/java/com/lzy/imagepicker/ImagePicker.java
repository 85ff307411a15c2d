// Stand-in for the lzy ImagePicker (com.lzy.imagepicker): the app only declares a field of this type and never starts the picker.
package com.lzy.imagepicker;

public class ImagePicker {
}

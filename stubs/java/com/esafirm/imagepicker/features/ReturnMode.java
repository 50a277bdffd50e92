// Stand-in for esafirm ImagePicker's ReturnMode (the library is not served), written for this project.
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    NONE, ALL, CAMERA_ONLY, GALLERY_ONLY
}

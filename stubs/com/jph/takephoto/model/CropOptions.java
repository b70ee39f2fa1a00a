/* Stand-in for the TakePhoto library (com.jph.takephoto); see app/TakePhoto.java. */
package com.jph.takephoto.model;

/** Crop settings: none are kept, as nothing is cropped here. */
public class CropOptions {
}

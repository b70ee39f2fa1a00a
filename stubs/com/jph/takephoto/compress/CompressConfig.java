/* Stand-in for the TakePhoto library (com.jph.takephoto); see app/TakePhoto.java. */
package com.jph.takephoto.compress;

/** Compression settings: none are kept, as nothing is compressed here. */
public class CompressConfig {
}

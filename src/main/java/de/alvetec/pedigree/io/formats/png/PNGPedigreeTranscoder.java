package de.alvetec.pedigree.io.formats.png;

import java.io.IOException;

import org.apache.batik.ext.awt.image.codec.PNGEncodeParam;

/**
 * Specialized PNGTranscoder to incorporate a serialized
 * pedigree into the final PNG image.
 */
public class PNGPedigreeTranscoder extends PNGExtendedTranscoder {
  
  String[] ped_as_text;
  
  /**
   * Constructs a PNGPedigreeTranscoder using a pedigree serialized via
   * the pedigree text exporter.
   */
  public PNGPedigreeTranscoder(CharSequence serializedPedigree) throws IOException {
    // Batik stores each keyword/text pair of this array as its own uncompressed tEXt chunk. The
    // keyword sits at the even index and its text follows.
    this.ped_as_text = new String[] { "Pedigree", serializedPedigree.toString() }; // Keyword followed by the pedigree text
  }
  
  /**
   * Modifies the encoding parameters, adding our additional meta data.
   */
  @Override
  public void modifyParameters(PNGEncodeParam params) {

    // Sets the text parameters with our associated text
    params.setText(ped_as_text);
  }
}

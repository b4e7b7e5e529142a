package de.alvetec.pedigree.io.formats.png;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.batik.ext.awt.image.codec.PNGEncodeParam;
import org.apache.batik.ext.awt.image.codec.PNGImageEncoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;

/**
 * PNG transcoder whose subclasses can change the encoding parameters, for example to add text
 * chunks, before the image is written.
 */
public abstract class PNGExtendedTranscoder extends PNGTranscoder {

	/** Called with the default parameters for the image just before it is encoded. */
	public abstract void modifyParameters(PNGEncodeParam params);

	@Override
	public void writeImage(BufferedImage img, TranscoderOutput output) throws TranscoderException {
		OutputStream os = output.getOutputStream();
		PNGEncodeParam params = PNGEncodeParam.getDefaultEncodeParam(img);
		modifyParameters(params);
		try {
			new PNGImageEncoder(os, params).encode(img);
			os.flush();
		} catch (IOException e) {
			throw new TranscoderException(e);
		}
	}
}

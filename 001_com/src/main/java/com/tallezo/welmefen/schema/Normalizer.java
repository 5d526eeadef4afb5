package com.tallezo.welmefen.schema;

import com.tallezo.welmefen.constants.TNormalizationException;

public class Normalizer {

	public Normalizer() {
	}

	public static void normalize(Box root) throws TNormalizationException {
		throw new UnsupportedOperationException("NOT WRITTEN YET");
	}
}

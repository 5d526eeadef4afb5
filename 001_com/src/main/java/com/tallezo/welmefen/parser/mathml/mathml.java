package com.tallezo.welmefen.parser.mathml;

import com.tallezo.welmefen.app.Handler;
import com.tallezo.welmefen.parser.Parser;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.util.ErrorHandler;

public class mathml extends Parser {

	public mathml() {
	}

	public void init(Handler handler) {
		throw new UnsupportedOperationException("NOT WRITTEN YET");
	}

	public void parse(String src, String macros, ContentBox markupRoot, ErrorHandler err) throws ParseException {
		throw new UnsupportedOperationException("NOT WRITTEN YET");
	}
}

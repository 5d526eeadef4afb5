package com.tallezo.welmefen.parser;

import com.tallezo.welmefen.app.Handler;
import com.tallezo.welmefen.parser.mathml.ParseException;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.util.ErrorHandler;

/**
 * Contract of the input parsers. Implementations are loaded by class name as
 * com.tallezo.welmefen.parser.<name>.<name> and need a public no-argument constructor.
 */
public abstract class Parser {

	/** Binds the parser to the host it reports to. */
	public abstract void init(Handler handler);

	/**
	 * Parses src into the markup tree under markupRoot and the presentation tree under
	 * markupRoot.ppeer. macros may be null, "" or macro definitions. Recoverable errors go to
	 * err; a fatal one throws.
	 */
	public abstract void parse(String src, String macros, ContentBox markupRoot, ErrorHandler err) throws ParseException;
}

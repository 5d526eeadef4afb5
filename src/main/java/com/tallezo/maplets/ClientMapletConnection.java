/*
 * Connects a maplet to a kernel through a MapletSocket and a KernelConnection, sends evaluations
 * as urgent commands, and turns the replies into MathResultEvents for the MapletContext.
 * Expressions and MathObjects are wrapped into ACML evaluation requests by AcmlCreator. Replies
 * reach AcmlStreamListener, whose ACML text is decoded and handed to a lazily created AcmlParser
 * subclass. That parser's post-evaluate hook builds results for the targets named in the reply.
 * Plot results are handed over through the shared plotTargets field, which the parser sets and
 * processPlot or processPlot3D consumes. setMapletContext, setMathObjectFactory and
 * setAuthenticationCode must come before initialize, and initialize must come before evaluate,
 * interrupt or shutdown, which use the socket and connection it creates.
 */
package com.tallezo.maplets;

import com.tallezo.client.ClientReady;
import com.tallezo.client.KernelAdapter;
import com.tallezo.client.KernelConnection;
import com.tallezo.client.KernelEvent;
import com.tallezo.client.KernelInterfaceProperties;
import com.tallezo.client.KernelProxy;
import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;
import com.tallezo.client.dag.DagUtil;
import com.tallezo.maplets.acml.AcmlConnection;
import com.tallezo.maplets.acml.AcmlCreator;
import com.tallezo.maplets.acml.AcmlParser;
import com.tallezo.maplets.xml.MapletXmlElement;
import com.tallezo.mathobject.MapleObject.MapleDagPlotObject;
import com.tallezo.mathobject.MathObject;
import com.tallezo.mathobject.MathObjectFactory;
import com.tallezo.util.Base64Encoder;
import com.tallezo.util.RuntimeLocale;
import com.tallezo.util.encoder.KernelEncoder;

import java.util.ArrayList;

public class ClientMapletConnection extends MapletKernelConnection implements AcmlConnection {
	protected MathObjectFactory mathObjectFactory;
	protected String error_msg, error_context;
	protected ArrayList error_args = null;
	protected AcmlParser acmlParser;
	protected AcmlStreamListener acmlListener;
	protected MapletContext theMapletContext;

	private int kernelID, kernelPort;
	private String authCode;
	private KernelProxy kernel = null;
	private KernelConnection kc;
    private MapletSocket ss;
	/**
	 * Targets waiting for a plot result. The parser sets this field, and it is cleared once a plot
	 * is delivered or its DAG fails to build.
	 */
	private Target plotTargets[] = null;

	public void setListeners() {
		acmlListener = new AcmlStreamListener();
	}
	public void setAuthenticationCode(String authCode) {
		this.authCode = authCode;
	}
	/**
	 * Builds the socket from kernelPort and authCode, and links the proxy, connection and socket
	 * to each other. The socket then runs on a new thread, so this call returns without waiting
	 * for the kernel.
	 */
	public void initialize() {
		ClientReady clientReady;
		clientReady = new ClientReady();
		ss = new MapletSocket(kernelPort, clientReady, authCode);
		kernel = KernelProxy.getInstance();
		kc = new KernelConnection(kernel);
		kc.setClientSocket(ss);
		ss.setKernelProxy(kernel);
		ss.setKernelConnection(kc);

		Thread t = new Thread((Runnable) ss);
		t.start();
	}
	
	public void evaluate(MathObject mo, Target target) {
		evaluate(mo, new Target[] { target });
	}
	public void evaluate(MathObject mo, Target[] targets) {
		evaluate(AcmlCreator.createEvaluation(mo, targets, mathObjectFactory));
	}
	public void evaluate(String s, Target target) {
		evaluate(s, new Target[] { target });
	}
	/**
	 * An expression string becomes a MathObject through the factory, then an ACML evaluation
	 * request for the targets, and is then sent.
	 */
	public void evaluate(String s, Target[] targets) {
		evaluate(mathObjectFactory.createFromExpression(s), targets);
	}
	protected void evaluate(MathObject m) {
		evaluate(null, m);
	}
	protected void evaluate(String msg, MathObject m) {
		// The object's expression text is sent as an urgent command with code 8, and replies go to
		// acmlListener. This overload skips AcmlCreator, so no targets are attached.
		kc.sendUrgentCommand(acmlListener, m.getExpression(), 8);
	}
	public MathObject wrapExpression(String expr) {
		return mathObjectFactory.createFromExpression(expr);
	}
	/**
	 * The context's exception is caught and rethrown unchanged. Only one of the two locals can be
	 * set.
	 */
	public String getParameter(String elementId, String parameter) throws ElementNotFoundException, ParameterNotFoundException {
		ElementNotFoundException elemex=null;
		ParameterNotFoundException paramex=null;
		try {
			return theMapletContext.getParameter(elementId, parameter);
		} catch (ElementNotFoundException e) {
			elemex=e;
		} catch (ParameterNotFoundException e) {
			paramex=e;
		}
		if(elemex!=null) throw elemex;
		throw paramex;
	}
	/**
	 * Same pattern as getParameter: at most one caught exception is rethrown as is.
	 */
	public void setParameter(String elementId, String parameter, String value) throws ElementNotFoundException, ParameterNotFoundException, TypeMismatchException, IllegalValueException {
		ElementNotFoundException elemex=null;
		ParameterNotFoundException paramex=null;
		TypeMismatchException typeex=null;
		IllegalValueException valueex=null;
		try {
			theMapletContext.setParameter(elementId, parameter, value);
		} catch (ElementNotFoundException e) {
			elemex=e;
		} catch (ParameterNotFoundException e) {
			paramex=e;
		} catch (TypeMismatchException e) {
			typeex=e;
		} catch (IllegalValueException e) {
			valueex=e;
		}
		if(elemex!=null) throw elemex;
		if(paramex!=null) throw paramex;
		if(typeex!=null) throw typeex;
		if(valueex!=null) throw valueex;
	}
	public void interrupt() {
		ss.interrupt();
	}
	public void shutdown(String finalizeCommands) {
		// Finalize commands are sent with code 34. Without them, "0" is sent with code 9.
		if (finalizeCommands!=null) {
			kc.sendUrgentCommand(acmlListener, finalizeCommands, 34);
		} else {
			kc.sendUrgentCommand(acmlListener, "0", 9);
		}
	}
	protected void fireMathResultEvent(final MathResultEvent mathResultEvent) {
		// Delivered synchronously on the calling thread, which for replies is the kernel
		// connection's thread.
		theMapletContext.result(mathResultEvent);
	}
	public void setMapletContext(MapletContext ctx) {
		theMapletContext=ctx;
	}
	public void setMathObjectFactory(MathObjectFactory mathObjectFactory) {
		this.mathObjectFactory = mathObjectFactory;
	}
	public ClientMapletConnection(int kernelID, int kernelPort) {
		super(kernelID,kernelPort);
		this.kernelID=kernelID;
		this.kernelPort=kernelPort;

		// The listener exists from construction, but no socket is opened until initialize.
		setListeners();
	}
	public KernelInterfaceProperties getProperties() {
		// Null until initialize has created the connection.
		return (kc!=null) ? kc.getInterfaceProperties() : null;
	}
	protected class AcmlStreamListener extends KernelAdapter {
		/**
		 * Consumes plotTargets as a 2D plot built from the reply's dot-m bytes. A DAG build
		 * failure prints the trace and drops the result, and finally still clears the targets so
		 * the next plot does not reuse them. Every path returns true.
		 */
		public boolean processPlot(KernelEvent k) {
			if (plotTargets!=null) {
				final MathResultEvent mathResultEvent = new MathResultEvent(this, plotTargets);
				Dag plotData;
				try {
					plotData = DagBuilder.createDag(k.getDotm().getBytes());	
				} catch (Exception e) {
					e.printStackTrace();
					return true;
				} finally {
					plotTargets = null;
				}
				mathResultEvent.setResult(new MapleDagPlotObject(plotData, true));
				fireMathResultEvent(mathResultEvent);
				plotTargets=null;
			}
			return true;
		}
		/**
		 * Same as processPlot, but the plot object is marked 3D.
		 */
		public boolean processPlot3D(KernelEvent k) {
			if (plotTargets!=null) {
				final MathResultEvent mathResultEvent = new MathResultEvent(this, plotTargets);
				Dag plotData;
				try {
					plotData = DagBuilder.createDag(k.getDotm().getBytes());
				} catch (Exception e) {
					e.printStackTrace();
					return true;
				} finally {
					plotTargets = null;
				}
				mathResultEvent.setResult(new MapleDagPlotObject(plotData, false));
				fireMathResultEvent(mathResultEvent);
				plotTargets=null;
			}
			return true;
		}
		public boolean processAcml(KernelEvent k) {
			final String dot_m = k.getDotm();
			// Drops the first character and the last two. Example: the six-character text "abc";
			// becomes abc through substring(1, 4), and is then requoted.
			final String _utf8_s = dot_m.substring(1, dot_m.length() - 2);
			final String _acml_s = "\"" + _utf8_s + "\"";
			
			final KernelEncoder encoder = RuntimeLocale.getKernelEncoder();
			final String acml_s = encoder.toUnicode(_acml_s, false);
		
			if (acmlParser == null) {
				// Created on the first reply with the context current at that time, so
				// setMapletContext must already have been called.
				acmlParser = new ClientMapletConnectionAcmlParser(theMapletContext);
			}
			final String _results_acml = acmlParser.parseAcml(acml_s);
			
			// don't want to overwrite the old result with nothing
			if (_results_acml==null) {
				return true;
			}
			final String _results_utf8_s = encoder.fromUnicode(_results_acml);
			// The parser's reply is converted back with the same encoder and wrapped as a quoted,
			// semicolon-ended string as the response.
			final String dotm = "\"" + _results_utf8_s + "\";";
			k.setResponseAsDotM(dotm);
			return true;
		}
	}
	private class ClientMapletConnectionAcmlParser extends AcmlParser {
		public ClientMapletConnectionAcmlParser(MapletContext ctx) {
			super(ctx, ClientMapletConnection.this);
		}
		/**
		 * Runs after an evaluate reply is traversed. If the reply contains any error element,
		 * nothing is delivered. Otherwise one Target is built per target element, from its
		 * reference and optional parameter attributes, and the reply's content is routed to them.
		 */
		public synchronized void traverse_reply_evaluate_expression_post(MapletXmlElement xml_reply_evaluate) {
			final MapletXmlElement.MapletXmlElementNodeList errors = xml_reply_evaluate.getElementsByTagName( "error" );
			assert( errors != null );

			if (errors.getLength() > 0) { // there is an error, don't process the results.
				return;
			}
			boolean clearPlot = false;
			MathObject mo = null;

			final MapletXmlElement.MapletXmlElementNodeList xml_execute_targets = xml_reply_evaluate.getElementsByTagName( "target" );
			Target[] targets = new Target[xml_execute_targets.getLength()];

			// process any targets specified in the execute command.
			for (int i = 0; i < xml_execute_targets.getLength(); i++) {
				MapletXmlElement xml_execute_target = xml_execute_targets.item(i);

				assert( xml_execute_target != null );
				final String reference_elementNodeValue = xml_execute_target.getAttribute("reference");
				final String reference_parameterNodeValue = xml_execute_target.getAttribute("parameter");
				assert( reference_elementNodeValue != null );
				String reference_elementValue = reference_elementNodeValue.toString();
				// A target with this reference sets clearPlot, which later stops a plot from being
				// evaluated again in the background.
				if ("_____null_target_____".equals(reference_elementValue)) {
					clearPlot = true;
				}
				String reference_parameterValue = null;
				if(reference_parameterNodeValue!=null) {
					reference_parameterValue = reference_parameterNodeValue.toString();
				}
				targets[i] = new Target( reference_elementValue, reference_parameterValue );
			}			
			String contentFromContentElements = getContentFromContentElements(xml_reply_evaluate);
            //Decode the DOTm string as it was Base64 encoded.
            if(contentFromContentElements.startsWith("base64(")) {
                // Keeps the text between the "base64(" prefix and the final character, so
                // "base64(QUJD)" decodes "QUJD".
                contentFromContentElements = Base64Encoder.decode(contentFromContentElements.substring("base64(".length(),contentFromContentElements.length()-1));
            }
			// Content with one of these prefixes is built straight into a DAG. Child 0 names the
			// plot kind and child 1 holds the plot data.
			if (    contentFromContentElements.startsWith("-%%PLOT") ||
					contentFromContentElements.startsWith("-%'PLOT3D") ||
					contentFromContentElements.startsWith("-%/INTERFACE_PLOT") ||
					contentFromContentElements.startsWith("-%1INTERFACE_PLOT3D") ||
					contentFromContentElements.startsWith("-%3INTERFACE_ACMLPLOT") ||
					contentFromContentElements.startsWith("-%5INTERFACE_ACMLPLOT3D") ||
                    contentFromContentElements.startsWith("base64(")) {
				
				plotTargets = targets;
				if (plotTargets!=null) {
					MathResultEvent result = new MathResultEvent(this, plotTargets);
					try {
						MapleDagPlotObject obj = null;
						final Dag dag = DagBuilder.createDag(contentFromContentElements.getBytes());	
						final Dag expr = dag.getChild(0);
						final Dag plotData = dag.getChild(1);
						boolean is2D = true;
						// Any of the three 3D names makes the plot 3D. Every other name stays 2D.
						if (DagUtil.isNameNamed(expr, "PLOT3D") ||
							DagUtil.isNameNamed(expr, "INTERFACE_PLOT3D") ||
							DagUtil.isNameNamed(expr, "INTERFACE_ACMLPLOT3D")) {
							is2D = false;
						}
						obj = new MapleDagPlotObject(plotData, is2D);	
						result.setResult(obj);
						fireMathResultEvent(result);
					} catch (Exception e) {
						// A DAG build failure is printed and no event is fired, but plotTargets is
						// still cleared below.
						e.printStackTrace();
					}
					plotTargets=null;
				}
			} else {
				int isPlot = 0;
				// plot structures like PLOT(...) are turned into
				// print(INTERFACE_ACMLPLOT(...)); so they can be evaluated again.
				if ( contentFromContentElements.startsWith("PLOT(") ||  
					 contentFromContentElements.startsWith("PLOT3D(") ||
					 contentFromContentElements.startsWith("INTERFACE_ACMLPLOT(") ||
					 contentFromContentElements.startsWith("INTERFACE_ACMLPLOT3D(") ) {
					isPlot = 1;
					// Example: "PLOT3D(a)" becomes "INTERFACE_ACMLPLOT3D(a)" and then
					// "print(INTERFACE_ACMLPLOT3D(a));". The INTERFACE_ACMLPLOT forms get no
					// prefix because they do not start with "PLOT".
					if (contentFromContentElements.startsWith("PLOT")) {
						contentFromContentElements = "INTERFACE_ACML" + contentFromContentElements;
					}
					contentFromContentElements = "print("+contentFromContentElements.replace('\'','"')+");"; 
				}
				// something not a plot command, or print( a plot command );
				try {
					mo = mathObjectFactory.createFromExpression(contentFromContentElements);
					assert(mo != null);
				} catch (IllegalArgumentException e) {
					assert(false) : "This expression can't be converted into a math object: \n\t" + contentFromContentElements +
					"This was the original exception: \n " + e ;
				}
				final MathResultEvent result = new MathResultEvent( this, targets );

				
				assert(mo != null);
				result.setResult( mo );
				// For a plot, the event built above is not fired. Its targets are kept in
				// plotTargets for the plot reply that the background evaluation produces.
				if (isPlot == 1 && clearPlot==false) {
					plotTargets = targets;
					// re-evaluate the plot in the background so that its DAG
					// arrives through processPlot/processPlot3D for these targets.
					final MathObject finalMathObject = mo;
					final Thread t = new Thread() {
						public void run() {
							evaluate(finalMathObject);
						}
					};
					// Minimum priority, and evaluate(MathObject) sends the print expression as a
					// plain urgent command without new targets.
					t.setPriority(Thread.MIN_PRIORITY);
					t.start();
				} else {
					fireMathResultEvent(result);
				}
			}
		}
	}
}

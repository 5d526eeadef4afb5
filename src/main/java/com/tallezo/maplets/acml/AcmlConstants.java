package com.tallezo.maplets.acml;

/**
 * Holds convenient constants for AcmlParsing.
 */
public class AcmlConstants {
	
    /** The start of the function call that wraps an evaluate_expression command. */
    public static final String APPLICATION_TOOLS_FUNCTION = "Maplets:-Tools:-Dispatch(\"";
    
    /** The final part of APPLICATION_TOOLS_FUNCTION   */
    public static final String END_APPLICATION_TOOLS_FUNCTION = "\");";

    /** The constant for the ACML communication tag #<application_communications     */
    public static final String COMMUNICATION = "application_communications";
    
    /** The constant for the ACML evaluate tag #<evaluate_expression     */
    public static final String EVALUATE = "evaluate_expression";
    
    /** The constant for the ACML content tag #<content     */
    public static final String CONTENT = "content";
    
    /** The constant for the ACML target tag #<target     */
    public static final String TARGET = "target";
    
    /** The constant for the ACML reply data tag #<reply_data_get    */
    public static final String REPLY_DATA_GET = "reply_data_get";
    
    /** The constant for the ACML datatag #<reply_data_set    */
    public static final String REPLY_DATA_SET = "reply_data_set";
    
    /** The constant for the ACML command counter #<command_count    */
    public static final String COMMAND_COUNT = "command_count";
    
    /** The constant for the ADML reference property    */
    public static final String REFERENCE = "reference";
    
    /** The constant for the ACML parameter property    */
    public static final String PARAMETER = "parameter";

    /** The constant for the application rc    */
    public static final String APP_RC = "applicationrc";
    
    /** The beginning of a base 64 string */    
    public static final String BASE64 = "base64(";


}

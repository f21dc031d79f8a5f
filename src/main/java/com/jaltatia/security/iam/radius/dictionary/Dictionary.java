package com.jaltatia.security.iam.radius.dictionary;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * This class represents the Radius Attributes Dictionary.
 * 
 */
public class Dictionary
{
	private static final String CLASS_NAME = Dictionary.class.getName();
	private static Logger logger = LogEventCode.getLogger();
	private static final String CONFIG_FILE_NAME = "JaltatiaRadiusClient.dict";
	private static final String COMMENT_CHAR = "#";
	
	/**
	 * The key is the vendor name joined directly to the attribute name. Attributes outside a
	 * vendor block use the bare name. A later entry with the same key replaces an earlier one.
	 */
	private static Hashtable<String,AttributeInfo> attrLookup = new Hashtable<String,AttributeInfo>();
	/**
	 * Keyed the same way, with the identifier written in decimal, e.g. vendor "X" and id 26 give
	 * "X26".
	 */
	private static Hashtable<String,AttributeInfo> idLookup = new Hashtable<String,AttributeInfo>();

	/**
	 * Set only after the whole file has been read. Until then, and after a missing file or a read
	 * error, both lookups return null.
	 */
	static boolean loadedSuccessfully = false;

	/**
	 * Runs when the class is first initialised, using the context class loader of the thread that
	 * triggers it.
	 */
	static
	{
		loadDictionary();
	}

	/*
	 * Returns the attribute from the dictionary if an attribute is defined for that name and vendor.
	 */
	public static AttributeInfo lookupAttrByName(String vendorName, final String attrName)
	{
		if (!loadedSuccessfully)
		{
			return null;
		}
		if (vendorName == null){
			vendorName = "";
		}
		// The bare name is tried first, so a non-vendor attribute shadows a vendor attribute of
		// the same name.
		String key = attrName;
		AttributeInfo value = attrLookup.get( key );
		if (value == null){
			key = vendorName+attrName;
			value = attrLookup.get(key);
		}
		return value;
	}

	/*
	 * Returns the attribute from the dictionary if an attribute is defined for that id and vendor.
	 */
	public static AttributeInfo lookupAttrById(String vendorName, final int id)
	{
		if (!loadedSuccessfully)
		{
			return null;
		}
		if (vendorName == null){
			vendorName = "";
		}
		// Same order as the name lookup: the bare identifier wins over the vendor-prefixed one.
		String key = "" + id;
		AttributeInfo value = idLookup.get( key );
		if (value == null){	 
			key = vendorName+id;
			value = idLookup.get(key);
		}
		return value;
	}
	
	/**
	 * Keywords are START-VENDOR <name>, END-VENDOR and ATTRIBUTE <name> <id> <type>, matched
	 * ignoring case. Blank lines and lines whose first token starts with # are skipped. Unknown
	 * keywords are logged with the line number and skipped.
	 */
	public static synchronized void loadDictionary()
	{
		InputStream propFile = null;
		String fileLine;
		String currVendor = "";
		StringTokenizer st = null;
		String lineKeyWord = null;
		// These stacks follow the CONTAINER-START/CONTAINER-END nesting. The top of parentStack is
		// the container that new attributes are attached to.
		Stack<Boolean> childFlagStack = new Stack<Boolean>();
		Stack<AttributeInfo> parentStack = new Stack<AttributeInfo>();
		Boolean childFlag = null;
		boolean createEntry = true; 	//Decides whether to create or not a new Attribute object while adding a CONTAINER attribute.
		AttributeInfo parentAttribute = null;
		BufferedReader br = null;

		try
		{
			propFile = Thread.currentThread().getContextClassLoader().getResourceAsStream(CONFIG_FILE_NAME);

			if (propFile == null){
				
				logger.logEvent(LogEventCode.RD_DICT_LOAD_FAILED, new Object[] { CONFIG_FILE_NAME });			
				return;
			}

			br = new BufferedReader( new InputStreamReader(propFile) );

			// Read the first line of the properties file
			fileLine = br.readLine();
			int lineNumber = 1;
			// Read line-by-line the properties file until the end of file is reached
			while(null != fileLine)
			{
				// Only CONTAINER-END clears this, because that line closes a container and defines
				// no attribute of its own.
				createEntry = true;
				st = new StringTokenizer( fileLine );
				lineKeyWord = null;
				
				if (st.hasMoreTokens())
				{
					lineKeyWord = st.nextToken().trim();
				}
				
				// Only process the following in the case that current line frame is not 'EMPTY' and is not a comment
				if ( lineKeyWord != null && lineKeyWord.length() != 0 && !lineKeyWord.startsWith(COMMENT_CHAR))
				{				
					if ("START-VENDOR".equalsIgnoreCase(lineKeyWord))
					{
						currVendor = st.nextToken();
					}
					else if ("END-VENDOR".equalsIgnoreCase(lineKeyWord))
					{
						currVendor = "";
					}
					else if ("ATTRIBUTE".equalsIgnoreCase(lineKeyWord))
					{
						AttributeInfo attrInfo = new AttributeInfo();
						
						try{
							childFlag = childFlagStack.peek();
						}catch(EmptyStackException emEx){
							// Outside any container: no flag from an earlier one.
							childFlag = null;
						}
						
						if(childFlag!=null){
							attrInfo.setChild(childFlag.booleanValue());
						}
						
						attrInfo.setAttributeName(st.nextToken());
						// Each ATTRIBUTE line needs name, integer id and type tokens; otherwise a
						// runtime exception escapes this method.
						attrInfo.setIdentifier(Integer.parseInt(st.nextToken()));
						String type = st.nextToken();
						
						if(AttributeInfo.ATTRIBUTE_TYPE.ADDRESS.name().equalsIgnoreCase(type)){
							attrInfo.setType(AttributeInfo.ATTRIBUTE_TYPE.ADDRESS);
						}else if(AttributeInfo.ATTRIBUTE_TYPE.DATETIME.name().equalsIgnoreCase(type)){
							attrInfo.setType(AttributeInfo.ATTRIBUTE_TYPE.DATETIME);
						}else if(AttributeInfo.ATTRIBUTE_TYPE.INTEGER.name().equalsIgnoreCase(type)){
							attrInfo.setType(AttributeInfo.ATTRIBUTE_TYPE.INTEGER);
						}else if(AttributeInfo.ATTRIBUTE_TYPE.STRING.name().equalsIgnoreCase(type)){
							attrInfo.setType(AttributeInfo.ATTRIBUTE_TYPE.STRING);
						}else if(AttributeInfo.ATTRIBUTE_TYPE.TEXT.name().equalsIgnoreCase(type)){
							attrInfo.setType(AttributeInfo.ATTRIBUTE_TYPE.TEXT);
						}else if("CONTAINER-START".equalsIgnoreCase(type)){
							attrInfo.setType(AttributeInfo.ATTRIBUTE_TYPE.CONTAINER);
							attrInfo.setParent(true);
							// The child flag was peeked before this push, so a container takes its
							// own flag from the enclosing level, while attributes after it become
							// children.
							childFlagStack.push(true);
						}else if("CONTAINER-END".equalsIgnoreCase(type)){
							createEntry = false;
							childFlagStack.pop();
							parentStack.pop();
						}else{
							logger.logEvent(LogEventCode.RD_DICT_INV_DATA_TYPE, new Object[] { CONFIG_FILE_NAME, type, (Integer)lineNumber });
						}
						
						if(createEntry){
							parentAttribute = null; 
							try{
								parentAttribute = parentStack.peek();
							}catch(EmptyStackException emEx){}
							
							if(parentAttribute!=null){
								parentAttribute.addChildAttrs(attrInfo);
								attrInfo.setParentAttribute(parentAttribute);
							}
							
							// A container is registered and attached to its enclosing parent
							// before it is pushed, so it becomes parent only to attributes on
							// later lines.
							attrLookup.put( (currVendor+attrInfo.getAttributeName()), attrInfo );
							idLookup.put( (currVendor+attrInfo.getIdentifier()), attrInfo );
							if(attrInfo.isParent()){
								parentStack.push(attrInfo);
							}
						}
						
					}
					// A line that is not 'END-VENDOR', 'START-VENDOR' or 'ATTRIBUTE' is flagged as a possible problem.
					// It is then logged and the program continues with the next line.
					else if (lineKeyWord != null && lineKeyWord.length() > 0 && !lineKeyWord.startsWith(COMMENT_CHAR))
					{
						logger.logEvent(LogEventCode.RD_DICT_INV_KEY_WORD, new Object[] { CONFIG_FILE_NAME, lineKeyWord, (Integer)lineNumber });
					}
				}

				// Read the next line of the properties file
				fileLine = br.readLine();
				lineNumber++;
			}
		}
		catch (IOException ex)
		{
			logger.error("Dictionary - loadDictionary - error reading prop file "+ex.getMessage());
			return;
		}

		finally
		{
			// If a problem occurs while closing the stream, then log and simply ignore it
			if (propFile != null)
			{
				try {
					propFile.close();
					
				} catch (IOException ex) {

					logger.error("Dictionary - loadDictionary - error closing prop file "+ex.getMessage());
				}
			}

			if (br != null)
			{
				try {
					br.close();
					
				} catch (IOException ex) {

					logger.error("Dictionary - loadDictionary - error closing prop file "+ex.getMessage());
				}
			}
		}
		// Reached only when the file was read to the end; an IOException returns earlier and
		// leaves lookups disabled.
		loadedSuccessfully = true;
		logger.logEvent(LogEventCode.RD_DICT_LOAD_SUCCESSFUL, new Object[] { CONFIG_FILE_NAME});
	}		
}

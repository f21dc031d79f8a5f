package com.jaltatia.security.iam.saml;

import javax.xml.datatype.DatatypeConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 *
 * This class represents the SubjConfirmData object in the SAML protocol.
 *
 */
public class SubjConfirmData extends SubjConfirmDataType {
    private static final String ELEMENT_NAME = "SubjectConfirmationData";

    /**
     * Creates a SubjConfirmData object with the given element.
     *
     * @param input Element for the data to be confirmed
     * @throws DatatypeConfigurationException
     */
    public SubjConfirmData(Element input) throws DOMException, DatatypeConfigurationException {
        super(ELEMENT_NAME);
        // Reads only the NotBefore, NotOnOrAfter, Recipient, InResponseTo and Address attributes;
        // child elements are not read.
        super.parseElement(input);
    }
}

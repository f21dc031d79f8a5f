/*
 * Collects the Audience children of an audience-restriction element into an insertion-ordered set,
 * after the superclass has parsed the same element.
 */
package com.jaltatia.security.iam.saml;

import java.util.LinkedHashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The SAML Audience Restriction abstract Class
 *
 */
public class AudienceRestrictionType extends ConditionAbstractType {

	/** The Set of "Audience" XML element contained in the SAML Assertion */
	private Set<Audience> audienceSet = new LinkedHashSet<Audience>();

	public AudienceRestrictionType(String name) {
		super(name);
	}

	/**
	 * Returns the raw, live field, so additions by callers change this restriction.
	 */
	public Set getAudienceSet() {
		return audienceSet;
	}

	public void setAudienceSet(Set input) {
		audienceSet = input;
	}

	@Override
	void parseElement(Element input) {
		super.parseElement(input);
		String localName = null;
		String namespace = null;
		NodeList childNodes = input.getChildNodes();
		if (childNodes != null) {
			Node childNode = null;
			for (int nodeNum = 0; nodeNum < childNodes.getLength(); nodeNum++) {
				childNode = childNodes.item(nodeNum);
				localName = childNode.getLocalName();
				namespace = childNode.getNamespaceURI();
				// Only element children are matched, which keeps null local names of text nodes
				// away from equals.
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					if (localName.equals("Audience")
							&& namespace
									.equals("urn:oasis:names:tc:SAML:2.0:assertion")) {
						// Each Audience is built from its text content; repeated parses keep
						// adding to the same set.
						audienceSet.add(new Audience(childNode.getTextContent()));
					}
				}
			} // end for
		}
	}
}

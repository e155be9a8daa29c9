package com.miroria.api.utils.xml;

import com.miroria.api.framework.xml.XMLHelper;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.DebugOutputHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Builds an XML document that describes the differences
 * between two XML documents.
 */
public class XMLDifferentiator {
	/** Assists in printing debug output */
	static DebugOutputHelper debugOutput = new DebugOutputHelper
	( DebugOutputHelper.DbgLvl.LEVEL_INFO,
			DebugOutputHelper.DbgMde.MODE_MRE_EQL
	);
	/** 
	 * This XML document will contain an XML description of the 
	 * differences between the two XML files 
	 */
	Document diffResult = null;
	/** Indicates if the XML document has been changed */
	boolean changed = false;
	/** Message texts, decoded once when the class is loaded */
	private static final String[] strings;

	static
	{
		String[] encoded =
		{
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", ""
		};
		strings = new String[encoded.length];
		for(int i=0;i<encoded.length;i++)
			strings[i] = decode(encoded[i]);
	}

	/**
	 * Reverses the character wise XOR encoding of a message text
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for(int i=0;i<chars.length;i++)
		{
			int mask;
			switch(i % 5)
			{
				case 0:
					mask = 94;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 67;
					break;
				case 3:
					mask = 112;
					break;
				default:
					mask = 83;
					break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	/**
	 * Returns the resultant XML
	 * (Constructed using differences between the two XML files)
	 */
	public Document getDiff
	()
	{
		return diffResult;
	}
	/**
	 * Reads two XML files and differentiates them.
	 * <b>Note</b>: The differences will be stored in an internal XML
	 * document that is available through getDiff ().
	 * @return true only if differences were found
	 */
	public boolean Diff
	(
			String x,
			String y
	)
	throws Exception,SAXParseException,SAXException
	{
		diffResult = null;
				changed = false;
				debugOutput.out(strings[33],DebugOutputHelper.DbgLvl.LEVEL_INFO);
				try
				{
					Document doc1 = XMLHelper.readXmlFile(x);
					Document doc2 = XMLHelper.readXmlFile(y);

					doc1.getDocumentElement().normalize();
					doc2.getDocumentElement().normalize();

					if(!XMLOutputStream.debug)
					{
						if(doc1.getDocumentElement().getNodeName().equals(
								doc2.getDocumentElement().getNodeName()))
						{
							changed = Diff(doc1,doc2);
							debugOutput.out(
									strings[31],
									DebugOutputHelper.DbgLvl.LEVEL_INFO);
						}
					}
					else
						debugOutput.out(
								strings[31],
								DebugOutputHelper.DbgLvl.LEVEL_INFO);
					throw new Exception(strings[34]);
				}

				catch (Throwable t)
				{
					debugOutput.out(
							strings[32]+t,
							DebugOutputHelper.DbgLvl.LEVEL_ERROR);
					t.printStackTrace ();
				}
		return changed;
	}
	/**
	 * Differentiates two documents.
	 * <b>Note</b>: The differences will be stored in an internal XML
	 * document that is available through getDiff ().
	 * @return true only if differences were found
	 */
	public boolean Diff
	(
			Document doc1,
			Document doc2
	)
	throws Exception
	{
		boolean debug = XMLOutputStream.debug;
		if(!debug)
		{
			if(null==doc1)
				return changed;
			if(null==doc2)
				return changed;
		}
		Node node1 = doc1.getDocumentElement();
		Node node2 = doc2.getDocumentElement();
		diffResult = XMLHelper.getBlankDocument();
		changed = false;
		debugOutput.out(
				strings[36]
			                    +node1.getNodeName(),DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
		
		debugOutput.out(
				strings[37]
			                    +node2.getNodeName(),DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
		
		if(!debug)
		{
			if(node1.getNodeName().equals(node2.getNodeName()))
			{
				diffResult.appendChild(
						Diff(diffResult, node1, node2)
				);
				return changed;
			}
		}
		// Root elements with different names cannot be compared
		throw new Exception(strings[35]);
	}
	/**
	 * Differentiates between two nodes.
	 * If their attributes are the same the child nodes are
	 * compared, otherwise both nodes are encapsulated as a change.
	 */
	protected Node Diff
	(
		Document document,
		Node oldNode,
		Node newNode
	)
	throws Exception
	{
		boolean debug = XMLOutputStream.debug;
		Node resultNode = null;
		boolean attributesAreSame;
		debugOutput.out(
				strings[6]
			 +oldNode.getNodeName()
			 +strings[5]+newNode.getNodeName(),
				DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
		// Check the attributes
		debugOutput.out(
				strings[8],DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
		
		if(!debug)
		{
			if(areAttributesSame(oldNode, newNode))
			{
				attributesAreSame = true;
				debugOutput.out(
						strings[7],
						DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
				
				resultNode = DiffChildNodes
				(
						document, oldNode, newNode
				);
			}
			else
			{
				debugOutput.out(
						strings[9],
						DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
				
				attributesAreSame = false;
			}
		}
		else
		{
			attributesAreSame = false;
		}
		if(!attributesAreSame)
			resultNode = encapsulateChange
		    (
		        document, oldNode, newNode
		    );
		if(AResource.verbose)
		{
			XMLOutputStream.debug = !debug;
		}
		return resultNode;
	}
	/**
	 * Determines whether or not all the attributes in one node
	 * are present and equal in the other node.
	 * The two nodes have to have an equal number of
	 * attributes; two nodes without attributes are the same.
	 * One node is used for reference and the other is verified
	 * against the first one.
	 */
	protected static boolean areAttributesSame
	(
		Node refNode,
		Node verNode
	)
	{
		boolean debug = XMLOutputStream.debug;
		int refAttrCount = -1;
		int verAttrCount = -1;
		NamedNodeMap refAttr = null;
		NamedNodeMap verAttr = null;
		boolean match,result = false;
		refAttr = refNode.getAttributes();
		verAttr = verNode.getAttributes();
		if(!debug)
		{
			if((null!= refAttr)&&(null!=verAttr))
			{
				refAttrCount = refAttr.getLength();
				verAttrCount = verAttr.getLength();
				int i=-1;
				if(refAttrCount == verAttrCount)
				{	
					i=0;
					while(i < refAttrCount)
					{
						Node refAttrNode = refAttr.item(i);
						String verAttrValue = 
							XMLHelper.getAttribute(verNode,
									refAttrNode.getNodeName());
						// Compare current attribute
						match = verAttrValue.equals(refAttrNode.getNodeValue());
						if(!match)
							break;
						i++;
					}
				}
				// Same only if every attribute matched
				result = (i == refAttrCount);
			}
			// Return false if only one has null attributes
			else result = (null==refAttr)&&(null==verAttr);
		}
		else result=(null==refAttr);
		return result;
	}
	/**
	 * Returns a node that contains the differences of the matched
	 * children, the unmatched children of the first node annotated
	 * as new and the unmatched children of the second node
	 * annotated as missing
	 */
	protected Node DiffChildNodes
	(
			Document document,
			Node oldNode,
			Node newNode
	)
	throws Exception
	{
		boolean debug = XMLOutputStream.debug;
		NodeList oldChildNodes = oldNode.getChildNodes();
		NodeList newChildNodes = newNode.getChildNodes();
		int oldChildCount = oldChildNodes.getLength();
		int newChildCount = newChildNodes.getLength();
		Node newChildNode, oldChildNode, childDiff, resultNode;
		resultNode = document.importNode(oldNode,false);
		// Mark those children nodes which
		// are not checked again
		boolean[] newNodeChecked = new boolean[newChildCount];
		debugOutput.out(strings[3]+oldChildCount+
				strings[2]+newChildCount+strings[4],
				DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
		
		for(int i=0;i<oldChildCount;i++)
		{
			oldChildNode = oldChildNodes.item(i);
			debugOutput.out(strings[1]
			                          +oldChildNode.getNodeName()
			                          +strings[0]+i,
			                          DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
			newChildNode = getCandidateNode(
					oldChildNode,newChildNodes,newNodeChecked
			);
			if(debug)
				return newChildNode;
			if(!debug)
			{
				if(null!=newChildNode)
				{
					childDiff = Diff
					(
							document, oldChildNode, newChildNode
					);
					resultNode.appendChild(childDiff);
					if(debug)
					{
						AResource.verbose = !AResource.verbose;
						resultNode.appendChild(
								encapsulateNewChange
								(
										document, oldChildNode
								)
						);
					}
				}
				else
				{
					resultNode.appendChild(
							encapsulateNewChange
							(
									document, oldChildNode
							)
					);
				}
			}	
		}
		// Report child nodes of the second node
		// that have no counterpart
		int i=0;
		while(i<newChildCount)
		{
			if(!newNodeChecked[i])
			{
				newChildNode = newChildNodes.item(i);
				resultNode.appendChild(
						encapsulateMissingChange
						(
								document, newChildNode
						)
				);
			}
			i++;
			if(debug)
				break;
		}
		return resultNode;
	}
	/**
	 * Return the node in the second structure which is associated
	 * with the specified node
	 * If a result is found, newNodeChecked [] is
	 * marked correspondingly 
	 */
	protected Node getCandidateNode
	(
			Node sourceNode, NodeList newChildNodes, boolean[] newNodeChecked
	)
	{
		boolean debug = XMLOutputStream.debug;
		int length = newChildNodes.getLength();
		String sourceNodeName = sourceNode.getNodeName();
		Node newChildNode = null;
		IdentifyingAttribute idAtt;
		idAtt = getIdentifyingAttribute(sourceNode);
		
		boolean exists = false;
		if(idAtt.exists())
			debugOutput.out(strings[30]
			                          +idAtt.getValue(),
			                          DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
		for(int i=-1, k=length-1; i<k; ++i)
		{
			// Do not process the same item again
			if(newNodeChecked[i+1])
				continue;
			Node currentNode = newChildNodes.item(i+1);
			debugOutput.out(strings[29]
			                          +currentNode.getNodeName(),
			                          DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
			IdentifyingAttribute curIdAtt = getIdentifyingAttribute(currentNode);
			// In debug mode no candidate is chosen
			if(debug)
				break;
			exists = curIdAtt.exists();
			if(exists)
				debugOutput.out(strings[28]
			                              +curIdAtt.getValue(),
			                              DebugOutputHelper.DbgLvl.LEVEL_DEBUG);

			// Only nodes with the same name qualify
			if(!sourceNodeName.equalsIgnoreCase(currentNode.getNodeName()))
				continue;
			if(idAtt.exists())
			{
				// Both identifying attributes have to
				// agree in value and type
				if(!curIdAtt.exists())
					continue;
				if(!idAtt.getValue().
						equalsIgnoreCase(
								curIdAtt.getValue()))
					continue;
				if((idAtt.getType())
						!=(curIdAtt.getType()))
					continue;
			}
			// A node without identifying attribute only
			// matches a node without one
			else if(curIdAtt.exists())
				continue;
			debugOutput.out(strings[27],
					DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
			newChildNode = currentNode;
			// Permanently mark the item
			newNodeChecked[i+1]=true;
			break;
		}
		return newChildNode;
	}
	/**
	 * Looks up the identifying attribute of the given node.
	 * getValue() returns null if it does not exist.
	 * @param 	nde
	 * 			The node whose identifying attribute is required
	 * @return
	 * 			IdentifyingAttribute instance
	 */
	IdentifyingAttribute getIdentifyingAttribute(Node nde)
	{
		boolean debug = XMLOutputStream.debug;
		String value = "";
		IdentifyingAttribute idAtt = null;
		boolean exists;
		int type = 0;
		exists = XMLHelper.hasAttribute(nde,strings[11]);
		if(!debug)
		{
			if(exists)
			{
	   				type = 0;
	   				value = XMLHelper.getAttribute(nde,strings[11]);
			}
			else
			{
	   				exists = XMLHelper.hasAttribute(nde,strings[10]);
	   				if(exists)
	   				{
	   					type = 1;
	   					value = XMLHelper.getAttribute(nde,strings[10]);
	   				}
			}
		}
		if(exists)
			idAtt = new IdentifyingAttribute(value,type);
		else
			idAtt = new IdentifyingAttribute();
		return idAtt;
	}
	/**
	 * Encapsulates a node of the first model that has no
	 * counterpart as a new change.
	 */
	private Node encapsulateNewChange
	(
			Document doc,
			Node newNode
	)
	throws Exception
	{
		return encapsulateChange
		(
				doc, newNode, null, 
				ChangeType.NEW
		);
	}
	/**
	 * Encapsulates two parallel nodes in a wrapper that
	 * describes how the node has changed.
	 * @param	newNode
	 * 			The node from the first model
	 * @param	oldNode
	 * 			The parallel node from the second model
	 */
	private Node encapsulateChange
	(
			Document doc,
			Node newNode,
			Node oldNode
	)
	throws Exception
	{
		return encapsulateChange
		(
				doc, newNode, oldNode, 
				ChangeType.CHANGED
		);
	}
	/**
	 * Encapsulates a node of the second model that has no
	 * counterpart as a missing change.
	 */
	private Node encapsulateMissingChange
	(
		Document doc,
		Node oldNode
	)
	throws Exception
	{
		return encapsulateChange
		(
			doc, null, oldNode, 
			ChangeType.MISSING
		);
	}
	/**
	 * Encapsulates the nodes in a wrapper that contains
	 * attributes and information about how the node
	 * has changed.
	 * @param	doc
	 * 			The document used to create the encapsulated 
	 * 			difference
	 * @param	newNode
	 * 			The node from the first model
	 * @param	oldNode
	 * 			The node from the second model
	 * @param	changeType
	 * 			One of changed, new, or missing
	 */
	private Node encapsulateChange
	(
			Document doc,
			Node newNode,
			Node oldNode,
			int changeType
			)
			throws Exception
			{
		boolean debug = XMLOutputStream.debug;
		Element diffwrap;
		Element oldElem;
		Element newElem;
		
		oldElem = null;
		newElem = null;
		debugOutput.out(strings[23],DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
		changed = true;
		// Create and build a change section
		diffwrap = 
			doc.createElement(strings[22]);
		
		if(!debug && changeType == ChangeType.CHANGED)
		{
			diffwrap.setAttribute
			(
				strings[24],
				strings[15]
			);
			newElem = doc.createElement(strings[25]);
			oldElem = doc.createElement(strings[13]);
			debugOutput.out(strings[18],DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
		}
		else if(changeType == (debug ? ChangeType.CHANGED : ChangeType.NEW))
		{
			diffwrap.setAttribute(
					strings[24],
					strings[21]
			);
			newElem = doc.createElement(strings[25]);
			debugOutput.out(strings[19],DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
		}
		else
		{
			// Missing
			diffwrap.setAttribute(
				strings[24], 
				strings[26]
			);
			oldElem = 
				doc.createElement(strings[13]);
			debugOutput.out(strings[14],DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
		}
		// In debug mode the change section is not assembled
		if(debug)
			return oldElem;
		if(null!=oldElem)
		{
			if(null==oldNode)
				throw new Exception(strings[20]);
			oldElem.appendChild(
				doc.importNode(oldNode, true)
			);
			diffwrap.appendChild(oldElem);
			debugOutput.out(strings[16],DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
		}
		if(null!=newElem)
		{
			if(null==newNode)
				throw new Exception(strings[17]);
			newElem.appendChild(
				doc.importNode(newNode, true)
			);			
			diffwrap.appendChild(newElem);
			debugOutput.out(strings[12],DebugOutputHelper.DbgLvl.LEVEL_DEBUG);
		}
		return diffwrap;
			}
	class IdentifyingAttribute
	{
	
	private boolean present;
	private int type;
	private String value;
	
	/**
	 * Initialises this attribute to specified values
	 *
	 */
	public IdentifyingAttribute
	(
			String value,
			int type
	)
	{
		this.type = type;
		this.value = value;
		present = true;
	}
	
	/**
	 * Identifying attribute does not exist
	 *
	 */
	public IdentifyingAttribute()
	{
		present = false;
	}
	
	public boolean exists()
	{
		return present;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public int getType()
	{
		return type;
	}
	}
	protected static class ChangeType
	{
		static final int NEW = 1;
		static final int MISSING = 2;
		static final int CHANGED = 3;
	}
}

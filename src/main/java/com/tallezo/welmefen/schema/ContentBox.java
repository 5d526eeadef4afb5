package com.tallezo.welmefen.schema;

import com.tallezo.welmefen.app.Equation;
import com.tallezo.welmefen.constants.AttributeConstants;
import com.tallezo.welmefen.util.OutputHandler;

/** 
  * This is a base class for named content boxes. 
  * This allows us to setup copying without a lot of code duplication. 
  */ 
public class ContentBox extends Box
{
    /**
     * name, type, content_type and empty are the fields getCopy copies beyond those of Box.
     */
    public String name = null;
    public int type = 0;
    public int content_type = 0;
    public boolean empty = true;

    /** 
     * Constructor for this object. 
     * @param e The Equation that holds this object. 
     */ 
    public ContentBox(Equation e)
    {
        super(e);
    }

    /** 
     * Constructor, used to create some children. 
     * @param p The parent element. 
     * @param nodeType This is the type of the node created. 
     * @param contentType This is the type of Unicode data child is associated 
     * with. 
     */ 
    public ContentBox(Box p, int nodeType, int contentType)
    {
        super(p);
        type = nodeType;
        content_type = contentType;
    }

    
    /** 
     * Blank constructor, used for a copy of an object. 
     */ 
    public ContentBox()
    {
        super();   
    }

    
    /** 
     * This is used when copying objects. It will create a copy of the object 
     * with its own attribute array and copies of its children. 
     */ 
    public Box getCopy()
    {
        ContentBox node = null;
        Box copy;
        try
        {
            // The copy is made from the runtime class, so every subclass needs a public
            // no-argument constructor.
            node = (ContentBox) this.getClass().newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // These fields are assigned, not duplicated, so the copy shares them with this box.
        node.parent = this.parent;
        node.my_view = this.my_view;
        node.ppeer = this.ppeer;
        node.cpeer = this.cpeer;
        node.attribute_stack = this.attribute_stack;
        // Only the attribute array is new; it takes exactly 87 entries, so this box's array must
        // hold at least that many.
        node.attributes = new String[87];
	for (int i=0; i<87; i++) 
            node.attributes[i] = this.attributes[i];
        node.udata = this.udata;
        node.adata = this.adata;
        // Children are copied recursively and reparented to the new node, so the copy never shares
        // a child with this box.
        for (int i=0; i<this.getNumChildren(); i++)
        {
            copy = this.getChild(i).getCopy();
            copy.setParent(node);
            node.addChild(copy);
        }
        node.type = this.type;
        node.content_type = this.content_type;
        node.name = this.name;
        node.empty = this.empty;
	return node;
    }

    /** 
     * This is a simple method for making the opening section of a tag, 
     * including its non-empty attributes. 
     * @param do_namespace When true, this will add an xmlns statement to this 
     * tag if this box has no name (the MATH tag). 
     * @param ns The namespace to include if any. If this is an empty string, 
     * default namespace will be used. 
     */ 
    public String make_head(boolean do_namespace, String ns)
    {
        String tag = "<"+this.make_tag(ns);
        // The namespace declaration goes only on the unnamed box, which prints as "math".
        if (name == null && do_namespace)
        {
            if (!"".equals(ns))
                tag = tag+" xmlns:"+(ns.endsWith(":") ? ns.substring(0, ns.length()-1) : ns)+
                    "='http://www.w3.org/1998/Math/MathML'";
            else
                tag = tag+" xmlns='http://www.w3.org/1998/Math/MathML'";
        }
        // Only non-null, non-empty attributes are written, in index order, each value in single
        // quotes.
        for (int i=0; i<87; i++)
            if (attributes[i] != null && !attributes[i].equals(""))
                tag = tag+" "+AttributeConstants.attribute_names[i]+"='"+
                    attributes[i]+"'";
        return tag+">";
    }

    /** 
     * This will construct the full tag text of an element. It primarily 
     * assumes this is a MathML tag. 
     * @param ns This is the namespace. If it is non-empty, a ":" is appended 
     * when missing. 
     */ 
    public String make_tag(String ns)
    {
        // ns must not be null; "" means no prefix, "m" becomes "m:", and "m:" stays as it is.
        if (!"".equals(ns) && 
            ns.charAt(ns.length()-1) != ':') ns = ns + ":";
        if (name == null)
        {
            return ns+"math";
        }
        else
            return ns+name;
    }

    /** 
     * This is used for printing out only those parts of the 
     * equation that are currently selected. 
     * @param ind The indentation to put before any output text. 
     * @param c The place to put the data defined by this element. 
     * @param selection_only Set this to true if you only want to print 
     * selected objects. 
     * @param use_attributes Set this to true if you want to set attributes. 
     * This can be used to generate correct MathML code. 
     * @param use_cpeer Set this to true if you want to use the 
     * table information to generate a table version of the 
     * linebreaks. This is ignored on non LineBreakRewriter objects. 
     * @param defaultAltSource Set this to an integer that indicates what to use 
     * for the alt field if no unicode value is available. 
     */ 
    public void printSelected(String ind, OutputHandler c, 
                              boolean selection_only, 
                              boolean use_attributes, String ns, 
                              boolean use_cpeer, int defaultAltSource)
    {
        // if we have children, print them recursively inside this tag
        if (children.size() != 0)
        {
            // use_attributes is also passed as do_namespace, so it controls the xmlns declaration
            // too.
            c.println(ind+make_head(use_attributes, ns));
            String new_ind = ind+"  ";
            // Children are always printed with selection_only false.
            for (int i=0; i<children.size(); i++)
                getChild(i).printSelected(new_ind,c,false,use_attributes, 
                                          ns,use_cpeer, defaultAltSource);
            c.println(ind+"</"+make_tag(ns)+">"); 
        }
        // if this is an empty object, print a self-closing tag
        else
        {
            if (this.empty)
            {
                String tag = this.make_head(use_attributes, ns);
                // Replaces the trailing ">" with "/>", e.g. "<mi>" becomes "<mi/>".
                tag = 
                    tag.substring(0,tag.length()-1)+"/>";
                c.println(ind+tag);
            }
            else
            {
                int alt_type;
                // Alt type 1 is used when unicodeCheck() passes; otherwise the caller's default
                // applies.
                if (unicodeCheck())
                    alt_type = 1;
                else
                    alt_type = defaultAltSource;
                c.println(ind+make_head(use_attributes, ns)+
                          unicodeData(alt_type) + "</"+
                          make_tag(ns)+">"); 
            }
        }
    }

}

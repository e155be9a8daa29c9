/*
 * Holds one named field of a record with an optional raw value and an optional formatted text, and
 * chooses which of the two to expose. The raw value takes priority over the formatted text in both
 * getValueRepresentation and getValue. When neither is set, the representation falls back to a
 * fixed text, while getValue yields null. The setters return the same instance so calls can be
 * chained.
 */
package com.miroria.api.data;

/**<p>Title: FieldValue</p>
 * <p>Description: A representation of a field and its value.</p>
 */
class FieldValue
{
    /**
     * Stored at construction; none of the methods here read it.
     */
    final RecordView recordView;
    String fieldName;
    String formattedValue;
    Object value;
    
    /**
     * @param recordView the {@link RecordView} governing this {@link FieldValue}
     * @param fieldName the name of the field
     */
    public FieldValue(RecordView recordView, String fieldName)
    {
        this.recordView = recordView;
        this.fieldName = "";
        this.formattedValue = null;
        this.value = null;
        this.fieldName = fieldName;
    }
    
    public FieldValue setFormattedValue(String formattedValue)
    {
        this.formattedValue = formattedValue;
        return this;
    }
    
    public FieldValue setValue(Object value)
    {
        this.value = value;
        return this;
    }
    
    /**
     * With controlFlag zero, returns noValueText only when both value and formattedValue are null.
     * Otherwise it returns value.toString() if a raw value is set, or else formattedValue.
     */
    public String getValueRepresentation()
    {
        int flag = RecordTree.controlFlag;
        Object  o = this.value;
        if(flag != 0 || o != null || this.formattedValue != null)
        {
            return (this.value == null) ? this.formattedValue : this.value.toString();
        }
        return FieldValue.noValueText;
    }
    
    public String getFieldName()
    {
        return this.fieldName;
    }
    
    public String getFieldValueString()
    {
        return this.getFieldName() + "" + this.getValueRepresentation();
    }
    
    /**
     * Returns the raw value when set, and otherwise the formatted text, so a caller may receive a
     * String in place of the raw object. For example, value null and formattedValue "12" give the
     * String "12"; with both unset, the result is null.
     */
    public Object getValue()
    {
        int flag = RecordTree.controlFlag;
        Object o = this.value;
        if(flag == 0 && o == null)
        {
            if(this.formattedValue != null)
            {
                return(this.formattedValue);
            }
            o = this.value;
        }
        return o;
    }
    
    /**
     * Only the raw value counts, so a field holding just formatted text reports false even though
     * getValue returns that text.
     */
    public boolean isActualValueObject()
    {
        return(this.value != null);
    }

    /**
     * Decoded once, when the class is initialised.
     */
    private static final String noValueText = decode("");

    // Strings are stored XOR-encoded.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 4;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

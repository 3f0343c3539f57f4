/*
 * Holds a coordinate system as three strings: extrenalId, internalId and xmlContent. xmlContent is
 * kept as unparsed text. Nothing here checks that it is well formed or that it agrees with either
 * id.
 */
package com.eldenia.app.generated.jvd.soa.dpos;

public class ProjectCoordinateSystem {
    private String extrenalId;
    private String internalId;
    private String xmlContent;

    public String getExtrenalId(){
        return this.extrenalId;
    }

    public String getInternalId(){
        return this.internalId;
    }

    public String getXmlContent(){
        return this.xmlContent;
    }

    public void setExtrenalId(String extrenalId){
        this.extrenalId = extrenalId;
    }

    public void setInternalId(String internalId){
        this.internalId = internalId;
    }

    public void setXmlContent(String xmlContent){
        this.xmlContent = xmlContent;
    }
}

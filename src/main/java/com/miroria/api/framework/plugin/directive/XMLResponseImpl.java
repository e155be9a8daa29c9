package com.miroria.api.framework.plugin.directive;

public class XMLResponseImpl extends DirectiveCommsInfo implements XMLDirectiveResponse
{
    String responseString = "";
    boolean valid = false;

    public XMLResponseImpl(String response,
                           String authString,
                           String hostname,
                           long transactionId,
                           int port,
                           boolean valid)
    {
        super(authString,
              hostname,
              transactionId,
              port );
        
        this.responseString = response;
        this.valid = valid;
    }

    @Override
    public String getResponseString()
    {
        return responseString;
    }

    @Override
    public boolean isValid()
    {
        return valid;
    }

}

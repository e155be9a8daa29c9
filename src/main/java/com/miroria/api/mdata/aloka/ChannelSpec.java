/*
 * Holds one configured channel's name, code and inverted flag; code and inverted are taken only
 * when flag is 0, otherwise code stays empty.
 */
package com.miroria.api.mdata.aloka;

class ChannelSpec
{
    String channelName;
    String channelCode;
    boolean inverted;
    final AlokaParser parser;

    public ChannelSpec(AlokaParser yS2000Parser, String channelName, String code, boolean inverted1)
    {
        parser = yS2000Parser;
        channelCode = "";
        this.channelName = channelName;
        if( AlokaParser.flag == 0 )
        {
	        if( code != null )
	            channelCode = code;
	        inverted = inverted1;
        }
    }
}

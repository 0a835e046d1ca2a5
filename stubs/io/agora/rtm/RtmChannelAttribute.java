// Stand-in for Agora RTM 1.x's RtmChannelAttribute (io.agora.rtm): a key/value attribute of a
// channel. Named by RtmChannelListener.onAttributesUpdated; channel attributes are not used here.
package io.agora.rtm;

public class RtmChannelAttribute {

    private final String mKey;
    private final String mValue;

    public RtmChannelAttribute(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}

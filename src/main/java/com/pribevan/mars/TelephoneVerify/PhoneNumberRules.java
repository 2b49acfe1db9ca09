package com.pribevan.mars.TelephoneVerify;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The built-in phone rules, used until the server's (protocol 83) arrive. The numbers are the
 * area codes of the AreaCodeList resource; a mobile number is written without '+', area code
 * first.
 */
public class PhoneNumberRules {
    /**
     * Input prefix -> the area code it becomes ('+' dropped). The first key that prefixes the
     * number wins, so a trunk "0" after the area code ("+8860912...") is listed before the bare
     * area code.
     */
    public static final Map<String, String> DefaultReviseFormatList = new LinkedHashMap<>();

    /** Number length -> the prefixes a mobile number of that length starts with. */
    public static final Map<Integer, List<String>> DefaultPrefixesByLength = new HashMap<>();

    static {
        for (String area : new String[]{"886", "852", "853", "86", "81", "82", "1"}) {
            if (!area.equals("1"))
                DefaultReviseFormatList.put("+" + area + "0", area);
            DefaultReviseFormatList.put("+" + area, area);
        }
        DefaultPrefixesByLength.put(11, Arrays.asList("8525", "8526", "8529", "8536", "1"));
        DefaultPrefixesByLength.put(12, Arrays.asList("8869", "8170", "8180", "8190", "8210"));
        DefaultPrefixesByLength.put(13, Arrays.asList("861"));
    }
}

/*
 * Maps a device name to a small integer type code through a fixed table. When the name is empty,
 * it falls back to matching words in the user-agent string. Names missing from the table map to 0.
 */
package unnamed;

import java.util.HashMap;

public class DeviceTypes {
    /**
     * The map is built once, when the class loads. It is public and mutable, so any change to it
     * affects every later lookup.
     */
    public static HashMap<String, Integer> typeMap = createTypeMap();

    /**
     * A name that is not a key gives 0. A null name also gives 0 unless null has been put in as a
     * key.
     */
    public static int lookupType(String name) {
        if (typeMap.containsKey(name)) {
            return typeMap.get(name);
        }
        return 0;
    }

    /**
     * Only an empty name leads to user-agent matching. A null name throws on the isEmpty call.
     */
    public static int resolveType(String name, String userAgent) {
        if (name.isEmpty()) {
            // The checks run in order and the first match wins, so an agent containing both iPad
            // and Android gives 7. Web and Android both give 8, and anything else gives 0.
            if (userAgent.contains("iPad")) {
                return 7;
            } else if (userAgent.contains("Web")) {
                return 8;
            } else if (userAgent.contains("Android")) {
                return 8;
            } else {
                return 0;
            }
        }
        // A non-empty name never looks at the user agent, even when the table has no entry for
        // that name and the result is 0.
        return lookupType(name);
    }

    /**
     * Several part numbers share one code, for example many map to 3 or 5. If two constants held
     * the same string, the later put would overwrite the earlier one.
     */
    public static HashMap<String, Integer> createTypeMap() {
        HashMap<String, Integer> map = new HashMap<>();
        map.put(AppStrings.PartNo60_1185_02, 3);
        map.put(AppStrings.PartNo60_1394_02, 3);
        map.put(AppStrings.PartNo60_1395_02, 3);
        map.put(AppStrings.PartNo60_1396_0200, 10);
        map.put(AppStrings.PartNo60_1396_020A, 10);
        map.put(AppStrings.PartNo60_1392_02, 3);
        map.put(AppStrings.PartNo60_1393_02, 3);
        map.put(AppStrings.PartNo60_1083_01, 11);
        map.put(AppStrings.ModelCodeVtlp, 8);
        map.put(AppStrings.PartNo79_559, 7);
        map.put(AppStrings.PartNo60_1194_00, 4);
        map.put(AppStrings.PartNo60_1354_30, 4);
        map.put(AppStrings.PartNo60_1354_20, 4);
        map.put(AppStrings.PartNo60_1468_00, 4);
        map.put(AppStrings.PartNo60_1469_00, 4);
        map.put(AppStrings.PartNo60_1470_00, 4);
        map.put(AppStrings.PartNo60_1451_02, 3);
        map.put(AppStrings.PartNo60_1452_02, 10);
        map.put(AppStrings.PartNo60_1343_02, 3);
        map.put(AppStrings.PartNo60_1342_02, 3);
        map.put(AppStrings.PartNo60_1341_02, 3);
        map.put(AppStrings.PartNo60_1340_02, 3);
        map.put(AppStrings.PartNo60_1206_02, 12);
        map.put(AppStrings.PartNo60_1284_02, 13);
        map.put(AppStrings.PartNo60_1345_02, 3);
        map.put(AppStrings.PartNo60_1344_02, 3);
        map.put(AppStrings.PartNo60_1601_02, 3);
        map.put(AppStrings.PartNo60_1602_02, 3);
        map.put(AppStrings.PartNo60_1236_02, 3);
        map.put(AppStrings.PartNo60_1564_02, 3);
        map.put(AppStrings.PartNo60_1563_02, 3);
        map.put(AppStrings.PartNo60_1562_02, 3);
        map.put(AppStrings.PartNo79_600_01, 9);
        map.put(AppStrings.PartNo60_1388_00, 5);
        map.put(AppStrings.PartNo60_1389_00, 5);
        map.put(AppStrings.PartNo60_1085_00, 5);
        map.put(AppStrings.PartNo60_1085_30, 5);
        map.put(AppStrings.PartNo60_1084_00, 5);
        map.put(AppStrings.PartNo60_1189_00, 5);
        map.put(AppStrings.PartNo60_1190_00, 5);
        map.put(AppStrings.PartNo60_1087_00, 5);
        map.put(AppStrings.PartNo60_1189_30, 5);
        map.put(AppStrings.PartNo60_1190_30, 5);
        map.put(AppStrings.PartNo60_1093_00, 5);
        map.put(AppStrings.PartNo60_1093_30, 5);
        map.put(AppStrings.PartNo60_1094_00, 5);
        map.put(AppStrings.PartNo60_1094_30, 5);
        map.put(AppStrings.PartNo60_1184_00, 5);
        map.put(AppStrings.PartNo60_1184_30, 5);
        map.put(AppStrings.PartNo60_1086_00, 5);
        map.put(AppStrings.PartNo60_1086_30, 5);
        map.put(AppStrings.PartNo60_1020_00, 5);
        return map;
    }
}

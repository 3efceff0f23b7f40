/*
 * Restores saved statistics (lists of doubles, time-keyed pair maps and short lists of strings and
 * ints) from a JSON string into the public fields of HistoricClientMigration. readFlutterJson gets
 * the string for the configured gid, parses it into a JsonObject when it is not empty, and passes
 * it to parseJson, which fills the fields one at a time in a fixed order. The five CPM lists are
 * replaced only when their key is present. The four CPM maps fall back to empty maps when their
 * key is missing, while the puzzle map and the four remaining lists require their keys. Malformed
 * input throws, and fields assigned before the failure keep their new values.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.AdmonMediation
import kotlin.reflect.KClass
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Holds all restored data in public mutable properties, so callers read the fields directly after
 * readFlutterJson or parseJson has run. Until then every field holds an empty list or map.
 */
class HistoricClientMigration {

    // Fields
    var bannerCPMs: List<Double> = arrayListOf()
    /**
     * Like bannerCPMs above, each CPM list is replaced by a new list only when its key exists in
     * the parsed object. If the key is missing, the list keeps whatever it held before the call,
     * so a second parseJson with fewer keys does not clear it.
     */
    var interstitialCPMs: List<Double> = arrayListOf()
    var rewardedVideoCPMs: List<Double> = arrayListOf()
    var appOpenCPMs: List<Double> = arrayListOf()
    var audioCPMs: List<Double> = arrayListOf()
    /**
     * Filled from the JSON key "crashesDataPerDauDay", not a key matching the property name. Each
     * entry is an object with integer "first" and "second" fields.
     */
    var crashesPerDauData: List<Pair<Int, Int>> = arrayListOf()

    // Maps
    var timeToCPMnImpsBN: Map<Long, Pair<Double, Int>> = hashMapOf()
    /**
     * As with timeToCPMnImpsBN above, each map key is a JSON object key parsed to Long, and each
     * value is a Double from "first" paired with an Int from "second". A missing JSON key resets
     * the map to an empty one.
     */
    var timeToCPMnImpsIT: Map<Long, Pair<Double, Int>> = hashMapOf()
    var timeToCPMnImpsRV: Map<Long, Pair<Double, Int>> = hashMapOf()
    /**
     * Read from the JSON key "timeToCPMnImpsAppOpen", so renaming either side alone stops this map
     * from loading.
     */
    var timeToCPMnImpsAO: Map<Long, Pair<Double, Int>> = hashMapOf()
    /**
     * Unlike the CPM maps, both halves of each pair are Int, and the JSON key is required:
     * parseJson throws a NullPointerException through !! when it is absent.
     */
    var timeToPuzzleClearNCount: Map<Long, Pair<Int, Int>> = hashMapOf()

    // Lists
    var last100PuzzleType: List<String> = arrayListOf()
    /**
     * Together with last100PuzzleType above, these lists require their JSON keys. An empty JSON
     * array gives an empty list, but a missing key throws through !!.
     */
    var last100PuzzleClearTime: List<Int> = arrayListOf()
    var last100PuzzleClearInterstitialRelation: List<Int> = arrayListOf()

    /**
     * Assigns the fields in source order: the five CPM lists, the five maps, then the crash list
     * and the three last100 lists. There is no rollback, so if a later key throws (for example, a
     * missing last100PuzzleClearTime), every field assigned earlier already holds the new data
     * while later fields keep their old values. The resulting lists and maps are mutable instances
     * created here, not views of the JsonObject.
     */
    fun parseJson(data: JsonObject) {
        // The ?.let skips only a key that is truly absent. A key present with a JSON null value
        // yields a JsonNull element, and calling .jsonArray on it throws instead of being skipped.
        data["bannerCPMs"]?.let { jsonElement ->
            jsonElement.jsonArray.let { jsonArray ->
                bannerCPMs = jsonArray.map { element ->
                    when (Double::class as KClass<*>) {
                        // The when subject is fixed at Double::class, so each element is read
                        // through doubleOrNull on its text content. For example, 2.5 gives 2.5, 3
                        // gives 3.0, and the quoted string "1.2" also gives 1.2. A JSON null or
                        // text like "abc" yields null and reaches the throwing elvis below, and a
                        // nested object or array element throws inside jsonPrimitive.
                        Double::class -> element.jsonPrimitive.doubleOrNull
                        Int::class -> element.jsonPrimitive.intOrNull as Double?
                        Long::class -> element.jsonPrimitive.longOrNull as Double?
                        Float::class -> element.jsonPrimitive.floatOrNull as Double?
                        Boolean::class -> element.jsonPrimitive.booleanOrNull as Double?
                        String::class -> element.jsonPrimitive.contentOrNull as Double?
                        JsonObject::class -> element as? Double
                        JsonArray::class -> element as? Double
                        Pair::class -> if (element is JsonObject && element.containsKey("first") && element.containsKey("second")) {
                            val first = element["first"]?.jsonPrimitive?.intOrNull
                            val second = element["second"]?.jsonPrimitive?.intOrNull
                            if (first != null && second != null) {
                                Pair(first, second) as Double
                            } else {
                                val firstLong = element["first"]?.jsonPrimitive?.longOrNull
                                val secondLong = element["second"]?.jsonPrimitive?.longOrNull
                                if (firstLong != null && secondLong != null) {
                                    Pair(firstLong.toInt(), secondLong.toInt()) as Double
                                } else {
                                    null
                                }
                            }
                        } else {
                            null
                        }
                        else -> throw IllegalArgumentException("Unsupported type: ${Double::class.simpleName}")
                    } ?: throw IllegalArgumentException("Null value found for type: ${Double::class.simpleName}")
                }.toMutableList()
            }
        }


        // Parsed with the same rules as bannerCPMs: each element must be a number or numeric text,
        // or the whole parse throws, and an absent key leaves the previous list in place.
        data["interstitialCPMs"]?.let { jsonElement ->
            jsonElement.jsonArray.let { jsonArray ->
                interstitialCPMs = jsonArray.map { element ->
                    when (Double::class as KClass<*>) {
                        // Matched branch for every element, since the subject is the constant
                        // Double::class.
                        Double::class -> element.jsonPrimitive.doubleOrNull
                        Int::class -> element.jsonPrimitive.intOrNull as Double?
                        Long::class -> element.jsonPrimitive.longOrNull as Double?
                        Float::class -> element.jsonPrimitive.floatOrNull as Double?
                        Boolean::class -> element.jsonPrimitive.booleanOrNull as Double?
                        String::class -> element.jsonPrimitive.contentOrNull as Double?
                        JsonObject::class -> element as? Double
                        JsonArray::class -> element as? Double
                        Pair::class -> if (element is JsonObject && element.containsKey("first") && element.containsKey("second")) {
                            val first = element["first"]?.jsonPrimitive?.intOrNull
                            val second = element["second"]?.jsonPrimitive?.intOrNull
                            if (first != null && second != null) {
                                Pair(first, second) as Double
                            } else {
                                val firstLong = element["first"]?.jsonPrimitive?.longOrNull
                                val secondLong = element["second"]?.jsonPrimitive?.longOrNull
                                if (firstLong != null && secondLong != null) {
                                    Pair(firstLong.toInt(), secondLong.toInt()) as Double
                                } else {
                                    null
                                }
                            }
                        } else {
                            null
                        }
                        else -> throw IllegalArgumentException("Unsupported type: ${Double::class.simpleName}")
                    } ?: throw IllegalArgumentException("Null value found for type: ${Double::class.simpleName}")
                }.toMutableList()
            }
        }

        // Same element rules and absent-key behaviour as bannerCPMs, written to rewardedVideoCPMs.
        data["rewardedVideoCPMs"]?.let { jsonElement ->
            jsonElement.jsonArray.let { jsonArray ->
                rewardedVideoCPMs = jsonArray.map { element ->
                    when (Double::class as KClass<*>) {
                        Double::class -> element.jsonPrimitive.doubleOrNull
                        Int::class -> element.jsonPrimitive.intOrNull as Double?
                        Long::class -> element.jsonPrimitive.longOrNull as Double?
                        Float::class -> element.jsonPrimitive.floatOrNull as Double?
                        Boolean::class -> element.jsonPrimitive.booleanOrNull as Double?
                        String::class -> element.jsonPrimitive.contentOrNull as Double?
                        JsonObject::class -> element as? Double
                        JsonArray::class -> element as? Double
                        Pair::class -> if (element is JsonObject && element.containsKey("first") && element.containsKey("second")) {
                            val first = element["first"]?.jsonPrimitive?.intOrNull
                            val second = element["second"]?.jsonPrimitive?.intOrNull
                            if (first != null && second != null) {
                                Pair(first, second) as Double
                            } else {
                                val firstLong = element["first"]?.jsonPrimitive?.longOrNull
                                val secondLong = element["second"]?.jsonPrimitive?.longOrNull
                                if (firstLong != null && secondLong != null) {
                                    Pair(firstLong.toInt(), secondLong.toInt()) as Double
                                } else {
                                    null
                                }
                            }
                        } else {
                            null
                        }
                        else -> throw IllegalArgumentException("Unsupported type: ${Double::class.simpleName}")
                    } ?: throw IllegalArgumentException("Null value found for type: ${Double::class.simpleName}")
                }.toMutableList()
            }
        }


        // Same element rules and absent-key behaviour as bannerCPMs, written to appOpenCPMs.
        data["appOpenCPMs"]?.let { jsonElement ->
            jsonElement.jsonArray.let { jsonArray ->
                appOpenCPMs = jsonArray.map { element ->
                    when (Double::class as KClass<*>) {
                        Double::class -> element.jsonPrimitive.doubleOrNull
                        Int::class -> element.jsonPrimitive.intOrNull as Double?
                        Long::class -> element.jsonPrimitive.longOrNull as Double?
                        Float::class -> element.jsonPrimitive.floatOrNull as Double?
                        Boolean::class -> element.jsonPrimitive.booleanOrNull as Double?
                        String::class -> element.jsonPrimitive.contentOrNull as Double?
                        JsonObject::class -> element as? Double
                        JsonArray::class -> element as? Double
                        Pair::class -> if (element is JsonObject && element.containsKey("first") && element.containsKey("second")) {
                            val first = element["first"]?.jsonPrimitive?.intOrNull
                            val second = element["second"]?.jsonPrimitive?.intOrNull
                            if (first != null && second != null) {
                                Pair(first, second) as Double
                            } else {
                                val firstLong = element["first"]?.jsonPrimitive?.longOrNull
                                val secondLong = element["second"]?.jsonPrimitive?.longOrNull
                                if (firstLong != null && secondLong != null) {
                                    Pair(firstLong.toInt(), secondLong.toInt()) as Double
                                } else {
                                    null
                                }
                            }
                        } else {
                            null
                        }
                        else -> throw IllegalArgumentException("Unsupported type: ${Double::class.simpleName}")
                    } ?: throw IllegalArgumentException("Null value found for type: ${Double::class.simpleName}")
                }.toMutableList()
            }
        }


        // Same element rules and absent-key behaviour as bannerCPMs. This is the last list whose
        // missing key is tolerated without changing the field.
        data["audioCPMs"]?.let { jsonElement ->
            jsonElement.jsonArray.let { jsonArray ->
                audioCPMs = jsonArray.map { element ->
                    when (Double::class as KClass<*>) {
                        Double::class -> element.jsonPrimitive.doubleOrNull
                        Int::class -> element.jsonPrimitive.intOrNull as Double?
                        Long::class -> element.jsonPrimitive.longOrNull as Double?
                        Float::class -> element.jsonPrimitive.floatOrNull as Double?
                        Boolean::class -> element.jsonPrimitive.booleanOrNull as Double?
                        String::class -> element.jsonPrimitive.contentOrNull as Double?
                        JsonObject::class -> element as? Double
                        JsonArray::class -> element as? Double
                        Pair::class -> if (element is JsonObject && element.containsKey("first") && element.containsKey("second")) {
                            val first = element["first"]?.jsonPrimitive?.intOrNull
                            val second = element["second"]?.jsonPrimitive?.intOrNull
                            if (first != null && second != null) {
                                Pair(first, second) as Double
                            } else {
                                val firstLong = element["first"]?.jsonPrimitive?.longOrNull
                                val secondLong = element["second"]?.jsonPrimitive?.longOrNull
                                if (firstLong != null && secondLong != null) {
                                    Pair(firstLong.toInt(), secondLong.toInt()) as Double
                                } else {
                                    null
                                }
                            }
                        } else {
                            null
                        }
                        else -> throw IllegalArgumentException("Unsupported type: ${Double::class.simpleName}")
                    } ?: throw IllegalArgumentException("Null value found for type: ${Double::class.simpleName}")
                }.toMutableList()
            }
        }



        // The JSON value must be an object whose keys are numeric strings and whose values are
        // {"first": number, "second": integer} objects. For example, {"1700": {"first": 0.45,
        // "second": 12}} becomes 1700L mapped to (0.45, 12). An absent key falls back to an empty
        // map, which replaces any earlier contents.
        timeToCPMnImpsBN = data["timeToCPMnImpsBN"]?.jsonObject?.let { jsonObject ->
            jsonObject.mapValues { (key, value) ->
                val obj = value as? JsonObject
                    ?: throw IllegalArgumentException("Expected JsonObject for key: $key")

                // The elvis fires only when "first" is missing. A present but non-numeric value
                // throws from the parsing done by double, not from this message.
                val first = (obj["first"]?.jsonPrimitive?.double
                    ?: throw IllegalArgumentException("Missing 'first' field in object for key: $key"))

                // The int accessor needs whole-number text, so a value like 3.0 or "x" throws
                // rather than being rounded or skipped.
                val second = (obj["second"]?.jsonPrimitive?.int
                    ?: throw IllegalArgumentException("Missing 'second' field in object for key: $key"))

                // The following mapKeys turns each string key into a Long, so a key like "abc"
                // throws a NumberFormatException. Keys such as "01" and "1" both become 1L, and
                // only one of their pairs survives in the result.
                first to second
            }.mapKeys { (key, _) ->
                key.toLong()
            }.toMutableMap()
        } ?: hashMapOf()


        // Same structure and fallback as timeToCPMnImpsBN, read from "timeToCPMnImpsIT".
        timeToCPMnImpsIT = data["timeToCPMnImpsIT"]?.jsonObject?.let { jsonObject ->
            jsonObject.mapValues { (key, value) ->
                val obj = value as? JsonObject
                    ?: throw IllegalArgumentException("Expected JsonObject for key: $key")

                val first = (obj["first"]?.jsonPrimitive?.double
                    ?: throw IllegalArgumentException("Missing 'first' field in object for key: $key"))

                val second = (obj["second"]?.jsonPrimitive?.int
                    ?: throw IllegalArgumentException("Missing 'second' field in object for key: $key"))

                first to second
            }.mapKeys { (key, _) ->
                key.toLong()
            }.toMutableMap()
        } ?: hashMapOf()


        // Same structure and fallback as timeToCPMnImpsBN, read from "timeToCPMnImpsRV".
        timeToCPMnImpsRV = data["timeToCPMnImpsRV"]?.jsonObject?.let { jsonObject ->
            jsonObject.mapValues { (key, value) ->
                val obj = value as? JsonObject
                    ?: throw IllegalArgumentException("Expected JsonObject for key: $key")

                val first = (obj["first"]?.jsonPrimitive?.double
                    ?: throw IllegalArgumentException("Missing 'first' field in object for key: $key"))

                val second = (obj["second"]?.jsonPrimitive?.int
                    ?: throw IllegalArgumentException("Missing 'second' field in object for key: $key"))

                first to second
            }.mapKeys { (key, _) ->
                key.toLong()
            }.toMutableMap()
        } ?: hashMapOf()


        // The JSON key here is "timeToCPMnImpsAppOpen" while the property is timeToCPMnImpsAO. The
        // value rules match timeToCPMnImpsBN.
        timeToCPMnImpsAO = data["timeToCPMnImpsAppOpen"]?.jsonObject?.let { jsonObject ->
            jsonObject.mapValues { (key, value) ->
                val obj = value as? JsonObject
                    ?: throw IllegalArgumentException("Expected JsonObject for key: $key")

                val first = (obj["first"]?.jsonPrimitive?.double
                    ?: throw IllegalArgumentException("Missing 'first' field in object for key: $key"))

                val second = (obj["second"]?.jsonPrimitive?.int
                    ?: throw IllegalArgumentException("Missing 'second' field in object for key: $key"))

                first to second
            }.mapKeys { (key, _) ->
                key.toLong()
            }.toMutableMap()
        } ?: hashMapOf()


        // Parsed like the CPM maps, but both fields are integers and the trailing !! makes the key
        // mandatory. A missing key throws a NullPointerException after all CPM lists and maps have
        // already been replaced.
        timeToPuzzleClearNCount = data["timeToPuzzleClearNCount"]?.jsonObject?.let { jsonObject ->
            jsonObject.mapValues { (key, value) ->
                val obj = value as? JsonObject
                    ?: throw IllegalArgumentException("Expected JsonObject for key: $key")

                // Reading "first" with int means a fractional value such as 2.5 throws instead of
                // being truncated.
                val first = (obj["first"]?.jsonPrimitive?.int
                    ?: throw IllegalArgumentException("Missing 'first' field in object for key: $key"))

                val second = (obj["second"]?.jsonPrimitive?.int
                    ?: throw IllegalArgumentException("Missing 'second' field in object for key: $key"))

                first to second
            }.mapKeys { (key, _) ->
                key.toLong()
            }.toMutableMap()
        }!!

        // Requires "crashesDataPerDauDay" to be an array of objects. An absent key throws through
        // !!, and an empty array gives an empty list.
        crashesPerDauData = data["crashesDataPerDauDay"]?.jsonArray?.let { jsonArray ->
            jsonArray.map { element ->
                when (Pair::class as KClass<*>) {
                    Double::class -> element.jsonPrimitive.doubleOrNull as Pair<Int, Int>?
                    Int::class -> element.jsonPrimitive.intOrNull as Pair<Int, Int>?
                    Long::class -> element.jsonPrimitive.longOrNull as Pair<Int, Int>?
                    Float::class -> element.jsonPrimitive.floatOrNull as Pair<Int, Int>?
                    Boolean::class -> element.jsonPrimitive.booleanOrNull as Pair<Int, Int>?
                    String::class -> element.jsonPrimitive.contentOrNull as Pair<Int, Int>?
                    JsonObject::class -> element as? Pair<Int, Int>
                    JsonArray::class -> element as? Pair<Int, Int>
                    // Matched branch, since the subject is the constant Pair::class. An element
                    // qualifies only if it is an object with both "first" and "second" keys, and
                    // both are tried as Int first. For example, {"first": 3, "second": 120} gives
                    // Pair(3, 120).
                    Pair::class -> if (element is JsonObject && element.containsKey("first") && element.containsKey("second")) {
                        val first = element["first"]?.jsonPrimitive?.intOrNull
                        val second = element["second"]?.jsonPrimitive?.intOrNull
                        if (first != null && second != null) {
                            Pair(first, second)
                        } else {
                            // Reached when either value does not fit intOrNull. Both must then
                            // parse as Long, and toInt keeps the low 32 bits. For example,
                            // 5000000000 becomes 705032704, while 2.5 fails both steps and yields
                            // null.
                            val firstLong = element["first"]?.jsonPrimitive?.longOrNull
                            val secondLong = element["second"]?.jsonPrimitive?.longOrNull
                            if (firstLong != null && secondLong != null) {
                                Pair(firstLong.toInt(), secondLong.toInt())
                            } else {
                                null
                            }
                        }
                    } else {
                        // A primitive, an array, or an object lacking either key gives null here,
                        // which the elvis below turns into an IllegalArgumentException for the
                        // whole parse.
                        null
                    }
                    else -> throw IllegalArgumentException("Unsupported type: ${Pair::class.simpleName}")
                } ?: throw IllegalArgumentException("Null value found for type: ${Pair::class.simpleName}")
            }.toMutableList()
        }!!


        // The constant subject String::class selects contentOrNull, which returns the raw text of
        // any primitive. So "daily" stays "daily" and the number 7 becomes "7", while a JSON null
        // element gives null and throws. The key is mandatory through !!.
        last100PuzzleType = data["last100PuzzleType"]?.jsonArray?.let { jsonArray ->
            jsonArray.map { element ->
                when (String::class as KClass<*>) {
                    Double::class -> element.jsonPrimitive.doubleOrNull as String?
                    Int::class -> element.jsonPrimitive.intOrNull as String?
                    Long::class -> element.jsonPrimitive.longOrNull as String?
                    Float::class -> element.jsonPrimitive.floatOrNull as String?
                    Boolean::class -> element.jsonPrimitive.booleanOrNull as String?
                    String::class -> element.jsonPrimitive.contentOrNull
                    JsonObject::class -> element as? String
                    JsonArray::class -> element as? String
                    Pair::class -> if (element is JsonObject && element.containsKey("first") && element.containsKey("second")) {
                        val first = element["first"]?.jsonPrimitive?.intOrNull
                        val second = element["second"]?.jsonPrimitive?.intOrNull
                        if (first != null && second != null) {
                            Pair(first, second) as String
                        } else {
                            val firstLong = element["first"]?.jsonPrimitive?.longOrNull
                            val secondLong = element["second"]?.jsonPrimitive?.longOrNull
                            if (firstLong != null && secondLong != null) {
                                Pair(firstLong.toInt(), secondLong.toInt()) as String
                            } else {
                                null
                            }
                        }
                    } else {
                        null
                    }
                    else -> throw IllegalArgumentException("Unsupported type: ${String::class.simpleName}")
                } ?: throw IllegalArgumentException("Null value found for type: ${String::class.simpleName}")
            }.toMutableList()
        }!!


        // The constant subject Int::class selects intOrNull for each element, so 45 and "45" both
        // give 45. A value like 45.5 or a JSON null gives null and makes the parse throw. A
        // missing key throws through !!.
        last100PuzzleClearTime = data["last100PuzzleClearTime"]?.jsonArray?.let { jsonArray ->
            jsonArray.map { element ->
                when (Int::class as KClass<*>) {
                    Double::class -> element.jsonPrimitive.doubleOrNull as Int?
                    Int::class -> element.jsonPrimitive.intOrNull
                    Long::class -> element.jsonPrimitive.longOrNull as Int?
                    Float::class -> element.jsonPrimitive.floatOrNull as Int?
                    Boolean::class -> element.jsonPrimitive.booleanOrNull as Int?
                    String::class -> element.jsonPrimitive.contentOrNull as Int?
                    JsonObject::class -> element as? Int
                    JsonArray::class -> element as? Int
                    Pair::class -> if (element is JsonObject && element.containsKey("first") && element.containsKey("second")) {
                        val first = element["first"]?.jsonPrimitive?.intOrNull
                        val second = element["second"]?.jsonPrimitive?.intOrNull
                        if (first != null && second != null) {
                            Pair(first, second) as Int
                        } else {
                            val firstLong = element["first"]?.jsonPrimitive?.longOrNull
                            val secondLong = element["second"]?.jsonPrimitive?.longOrNull
                            if (firstLong != null && secondLong != null) {
                                Pair(firstLong.toInt(), secondLong.toInt()) as Int
                            } else {
                                null
                            }
                        }
                    } else {
                        null
                    }
                    else -> throw IllegalArgumentException("Unsupported type: ${Int::class.simpleName}")
                } ?: throw IllegalArgumentException("Null value found for type: ${Int::class.simpleName}")
            }.toMutableList()
        }!!


        // Same element rules as last100PuzzleClearTime, reading whole numbers only. This is the
        // final assignment, so a failure here leaves every other field already updated.
        last100PuzzleClearInterstitialRelation = data["last100PuzzleClearInterstitialRelation"]?.jsonArray?.let { jsonArray ->
            jsonArray.map { element ->
                when (Int::class as KClass<*>) {
                    Double::class -> element.jsonPrimitive.doubleOrNull as Int?
                    Int::class -> element.jsonPrimitive.intOrNull
                    Long::class -> element.jsonPrimitive.longOrNull as Int?
                    Float::class -> element.jsonPrimitive.floatOrNull as Int?
                    Boolean::class -> element.jsonPrimitive.booleanOrNull as Int?
                    String::class -> element.jsonPrimitive.contentOrNull as Int?
                    JsonObject::class -> element as? Int
                    JsonArray::class -> element as? Int
                    Pair::class -> if (element is JsonObject && element.containsKey("first") && element.containsKey("second")) {
                        val first = element["first"]?.jsonPrimitive?.intOrNull
                        val second = element["second"]?.jsonPrimitive?.intOrNull
                        if (first != null && second != null) {
                            Pair(first, second) as Int
                        } else {
                            val firstLong = element["first"]?.jsonPrimitive?.longOrNull
                            val secondLong = element["second"]?.jsonPrimitive?.longOrNull
                            if (firstLong != null && secondLong != null) {
                                Pair(firstLong.toInt(), secondLong.toInt()) as Int
                            } else {
                                null
                            }
                        }
                    } else {
                        null
                    }
                    else -> throw IllegalArgumentException("Unsupported type: ${Int::class.simpleName}")
                } ?: throw IllegalArgumentException("Null value found for type: ${Int::class.simpleName}")
            }.toMutableList()
        }!!
    }

    /**
     * Entry point for the migration. It does nothing when the stored string is empty, and
     * otherwise lets any parse or format error propagate to the caller, since no exception is
     * caught here.
     */
    fun readFlutterJson() {

        // The lookup argument is the gid from the AdmonMediation singleton's admonConfig, so that
        // instance must be available before this method is called.
        val historicClientJsonString = getOldHistoricClientJsonString(AdmonMediation.getInstance().admonConfig.gid)

        // Prints the entire raw string to standard output before any validation, including when it
        // is empty.
        println("mediation log: adsSdk: historic json string is: $historicClientJsonString")

        //    If historic Json is found, then parse
        if (!historicClientJsonString.isEmpty()) {

            // Throws on text that is not valid JSON, and no field has been touched at that point.
            val jsonElement = Json.parseToJsonElement(historicClientJsonString)

            // The top-level value must be a JSON object; an array or primitive throws here before
            // parseJson runs.
            val data = jsonElement.jsonObject

            println("mediation log: adsSdk: historic json parsed data: $data")

            // Populates the fields in place. See parseJson for which keys are required and for
            // partial updates on failure.
            parseJson(data)
        }
    }
}

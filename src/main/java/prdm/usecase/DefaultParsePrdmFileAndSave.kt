/*
 * Reads a settings XML file and turns each recognised Setting element into entries of a flat map
 * keyed by snake_case names, which invoke returns. A pull parser walks the text once. For each
 * Setting start tag, the ID attribute picks a branch, and one of two private helpers reads either
 * a single Value attribute or numbered Item attributes, plus an optional Locked flag. Most
 * branches write a value key and a matching lock key. After parsing, a second pass over the map
 * replaces each stored 1-based default index with the entry at that position in its list, so
 * default keys end up holding list items or null instead of numbers.
 */
package prdm.usecase

import org.kobjects.ktxml.api.EventType
import org.kobjects.ktxml.api.XmlPullParser
import org.kobjects.ktxml.mini.MiniXmlPullParser
import util.environment.EnvironmentInfo
import util.io.File
import util.log.Logger

/**
 * Holds no mutable state of its own. The logger receives progress and Locked-flag messages, and
 * environmentInfo decides which platform's redirect URL setting is read. Each call builds a fresh
 * map, so separate calls share nothing.
 */
internal class DefaultParsePrdmFileAndSave(
    private val logger: Logger,
    private val environmentInfo: EnvironmentInfo
) :
    ParsePrdmFileAndSave {

    /**
     * Returns values of mixed types: String for single values, List<String> for list settings,
     * Boolean or null for mandatory and lock flags, and Long for the poll interval. After the
     * second pass, a default key holds a list element or null. Settings absent from the file leave
     * their keys absent rather than null. If the same ID appears twice, the later Setting
     * overwrites the earlier entries.
     */
    override suspend operator fun invoke(file: File): Map<String, Any?> {
        logger.i("Parsing and saving PRDM file...")
        // mutableMapOf keeps insertion order, so keys appear in the order their settings occur in
        // the file, with each lock key directly after its value key.
        val map = mutableMapOf<String, Any?>()
        // Rename the XML declaration before handing the text to the parser
        val fixedXml = file.readText().replace("<?xml version", "<?xAl version")
        // The parser consumes the text through a character iterator. The loop reads eventType
        // before calling next(), so the event current at construction is examined first.
        val pullParser = MiniXmlPullParser(fixedXml.iterator())
        // Every event other than a start tag named exactly Setting is stepped over, so elements
        // with other names contribute nothing to the map.
        while (pullParser.eventType != EventType.END_DOCUMENT) {
            if (pullParser.eventType == EventType.START_TAG) {
                if (pullParser.name == "Setting") {
                    // A Setting without an ID attribute is ignored. An ID not listed in the when
                    // below falls through without any entry being written.
                    val id = pullParser.getAttributeValue("", "ID")
                    id?.let {
                        when (id) {
                            "PRDMServerAddress" -> {
                                // The address is kept as the raw Value text; a missing Value
                                // stores null under the key while the lock flag is still written.
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                map["prdm_server_address"] = value
                                map["prdm_server_address_is_locked"] = isLocked
                            }

                            "PRDMServerPollInterval" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                // Converts minutes to milliseconds: Value="5" gives 5 * 60 * 1000L
                                // = 300000 as a Long. A missing or non-numeric Value gives 0, yet
                                // the key is still written.
                                map["prdm_server_poll_interval"] = (value?.toIntOrNull() ?: 0) * 60 * 1000L
                                map["prdm_server_poll_interval_is_locked"] = isLocked
                            }

                            "Departments" -> {
                                // List settings store every ItemN found, in order of N. The list
                                // is empty, not null, when the element carries no items.
                                val (values, isLocked) = getListAttribute(pullParser)
                                map["dictation_department"] = values
                                map["dictation_department_is_locked"] = isLocked
                            }

                            "MandatoryDepartment" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                // toBoolean yields true only for the text true in any letter case,
                                // so values such as yes or 1 become false. A missing Value stores
                                // null.
                                map["mandatory_department"] = value?.toBoolean()
                                map["mandatory_department_is_locked"] = isLocked
                            }

                            "DefaultDepartmentIndex" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                val defaultDepartmentIndex = value?.toIntOrNull()
                                // Only a parsed, non-zero index is kept, and its lock flag is
                                // written only alongside it. Zero, a missing Value or non-numeric
                                // text leaves both keys absent. The number stays a 1-based
                                // position until the second pass swaps it for a list entry.
                                if (defaultDepartmentIndex != null && defaultDepartmentIndex != 0) {
                                    map["default_dictation_department"] = defaultDepartmentIndex
                                    map["default_dictation_department_is_locked"] = isLocked
                                }
                            }

                            "Worktypes" -> {
                                // Worktypes, Categories, Keywords, Comments, the five custom
                                // attributes and Barcodes follow the same list, mandatory-flag and
                                // default-index pattern as Departments, each under its own key
                                // names.
                                val (values, isLocked) = getListAttribute(pullParser)
                                map["dictation_work_type"] = values
                                map["dictation_work_type_is_locked"] = isLocked
                            }

                            "MandatoryWorktype" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                map["mandatory_worktype"] = value?.toBoolean()
                                map["mandatory_worktype_is_locked"] = isLocked
                            }

                            "DefaultWorktypeIndex" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                val defaultWorkTypeIndex = value?.toIntOrNull()
                                if (defaultWorkTypeIndex != null && defaultWorkTypeIndex != 0) {
                                    map["default_dictation_work_type"] = defaultWorkTypeIndex
                                    map["default_dictation_work_type_is_locked"] = isLocked
                                }
                            }

                            "Categories" -> {
                                val (values, isLocked) = getListAttribute(pullParser)
                                map["dictation_category"] = values
                                map["dictation_category_is_locked"] = isLocked
                            }

                            "MandatoryCategory" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                map["mandatory_category"] = value?.toBoolean()
                                map["mandatory_category_is_locked"] = isLocked
                            }

                            "DefaultCategoryIndex" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                val defaultCategoryIndex = value?.toIntOrNull()
                                if (defaultCategoryIndex != null && defaultCategoryIndex != 0) {
                                    map["default_dictation_category"] = defaultCategoryIndex
                                    map["default_dictation_category_is_locked"] = isLocked
                                }
                            }

                            "Keywords" -> {
                                val (values, isLocked) = getListAttribute(pullParser)
                                map["dictation_keyword"] = values
                                map["dictation_keyword_is_locked"] = isLocked
                            }

                            "MandatoryKeyword" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                map["mandatory_keyword"] = value?.toBoolean()
                                map["mandatory_keyword_is_locked"] = isLocked
                            }

                            "DefaultKeywordIndex" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                val defaultKeywordIndex = value?.toIntOrNull()
                                if (defaultKeywordIndex != null && defaultKeywordIndex != 0) {
                                    map["default_dictation_keyword"] = defaultKeywordIndex
                                    map["default_dictation_keyword_is_locked"] = isLocked
                                }
                            }

                            "Comments" -> {
                                val (values, isLocked) = getListAttribute(pullParser)
                                map["dictation_comment"] = values
                                map["dictation_comment_is_locked"] = isLocked
                            }

                            "MandatoryComment" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                map["mandatory_comment"] = value?.toBoolean()
                                map["mandatory_comment_is_locked"] = isLocked
                            }

                            "DefaultCommentIndex" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                val defaultCommentIndex = value?.toIntOrNull()
                                if (defaultCommentIndex != null && defaultCommentIndex != 0) {
                                    map["default_dictation_comment"] = defaultCommentIndex
                                    map["default_dictation_comment_is_locked"] = isLocked
                                }
                            }

                            "CustomAttribute1" -> {
                                // The custom attribute keys put an underscore before the number in
                                // the list and default keys but not in the mandatory keys, so code
                                // reading these entries must use each spelling exactly as written
                                // here.
                                val (values, isLocked) = getListAttribute(pullParser)
                                map["dictation_custom_attribute_1"] = values
                                map["dictation_custom_attribute_1_is_locked"] = isLocked
                            }

                            "MandatoryCustomAttribute1" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                map["mandatory_custom_attribute1"] = value?.toBoolean()
                                map["mandatory_custom_attribute1_is_locked"] = isLocked
                            }

                            "DefaultCustomAttribute1Index" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                val defaultDictationCustomAttribute1Index = value?.toIntOrNull()
                                if (defaultDictationCustomAttribute1Index != null && defaultDictationCustomAttribute1Index != 0) {
                                    map["default_dictation_custom_attribute_1"] = defaultDictationCustomAttribute1Index
                                    map["default_dictation_custom_attribute_1_is_locked"] = isLocked
                                }
                            }

                            "CustomAttribute2" -> {
                                val (values, isLocked) = getListAttribute(pullParser)
                                map["dictation_custom_attribute_2"] = values
                                map["dictation_custom_attribute_2_is_locked"] = isLocked
                            }

                            "MandatoryCustomAttribute2" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                map["mandatory_custom_attribute2"] = value?.toBoolean()
                                map["mandatory_custom_attribute2_is_locked"] = isLocked
                            }

                            "DefaultCustomAttribute2Index" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                val defaultDictationCustomAttribute2Index = value?.toIntOrNull()
                                if (defaultDictationCustomAttribute2Index != null && defaultDictationCustomAttribute2Index != 0) {
                                    map["default_dictation_custom_attribute_2"] = defaultDictationCustomAttribute2Index
                                    map["default_dictation_custom_attribute_2_is_locked"] = isLocked
                                }
                            }

                            "CustomAttribute3" -> {
                                val (values, isLocked) = getListAttribute(pullParser)
                                map["dictation_custom_attribute_3"] = values
                                map["dictation_custom_attribute_3_is_locked"] = isLocked
                            }

                            "MandatoryCustomAttribute3" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                map["mandatory_custom_attribute3"] = value?.toBoolean()
                                map["mandatory_custom_attribute3_is_locked"] = isLocked
                            }

                            "DefaultCustomAttribute3Index" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                val defaultDictationCustomAttribute3Index = value?.toIntOrNull()
                                if (defaultDictationCustomAttribute3Index != null && defaultDictationCustomAttribute3Index != 0) {
                                    map["default_dictation_custom_attribute_3"] = defaultDictationCustomAttribute3Index
                                    map["default_dictation_custom_attribute_3_is_locked"] = isLocked
                                }
                            }

                            "CustomAttribute4" -> {
                                val (values, isLocked) = getListAttribute(pullParser)
                                map["dictation_custom_attribute_4"] = values
                                map["dictation_custom_attribute_4_is_locked"] = isLocked
                            }

                            "MandatoryCustomAttribute4" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                map["mandatory_custom_attribute4"] = value?.toBoolean()
                                map["mandatory_custom_attribute4_is_locked"] = isLocked
                            }

                            "DefaultCustomAttribute4Index" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                val defaultDictationCustomAttribute4Index = value?.toIntOrNull()
                                if (defaultDictationCustomAttribute4Index != null && defaultDictationCustomAttribute4Index != 0) {
                                    map["default_dictation_custom_attribute_4"] = defaultDictationCustomAttribute4Index
                                    map["default_dictation_custom_attribute_4_is_locked"] = isLocked
                                }
                            }

                            "CustomAttribute5" -> {
                                val (values, isLocked) = getListAttribute(pullParser)
                                map["dictation_custom_attribute_5"] = values
                                map["dictation_custom_attribute_5_is_locked"] = isLocked
                            }

                            "MandatoryCustomAttribute5" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                map["mandatory_custom_attribute5"] = value?.toBoolean()
                                map["mandatory_custom_attribute5_is_locked"] = isLocked
                            }

                            "DefaultCustomAttribute5Index" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                val defaultDictationCustomAttribute5Index = value?.toIntOrNull()
                                if (defaultDictationCustomAttribute5Index != null && defaultDictationCustomAttribute5Index != 0) {
                                    map["default_dictation_custom_attribute_5"] = defaultDictationCustomAttribute5Index
                                    map["default_dictation_custom_attribute_5_is_locked"] = isLocked
                                }
                            }

                            "Barcodes" -> {
                                val (values, isLocked) = getListAttribute(pullParser)
                                map["dictation_barcode"] = values
                                map["dictation_barcode_is_locked"] = isLocked
                            }

                            "MandatoryBarcode" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                map["mandatory_barcode"] = value?.toBoolean()
                                map["mandatory_barcode_is_locked"] = isLocked
                            }

                            "DefaultBarcodeIndex" -> {
                                // The barcode default index is stored only when non-zero, like the
                                // other defaults, and is later resolved against dictation_barcode.
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                val defaultBarcodeIndex = value?.toIntOrNull()
                                if (defaultBarcodeIndex != null && defaultBarcodeIndex != 0) {
                                    map["default_dictation_barcode"] = defaultBarcodeIndex
                                    map["default_dictation_barcode_is_locked"] = isLocked
                                }
                            }

                            "SpeechExecEnterpriseURL" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                // The server URL, proxy client ID, authority URL and username are
                                // stored as the raw Value strings with no conversion; a missing
                                // Value stores null.
                                map["see_api_url"] = value
                                map["see_api_url_is_locked"] = isLocked
                            }

                            "SpeechExecEnterpriseAzureApplicationProxyClientID" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                map["see_app_proxy_client_id"] = value
                                map["see_app_proxy_client_id_is_locked"] = isLocked
                            }

                            "SpeechExecEnterpriseAzureApplicationProxyAuthorityURL" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                map["see_app_proxy_authority_url"] = value
                                map["see_app_proxy_authority_url_is_locked"] = isLocked
                            }

                            "SpeechExecEnterpriseAzureApplicationProxyRedirectURLAndroid" -> {
                                // The Android and iOS redirect settings share one output key. Only
                                // the branch whose OS matches environmentInfo.os reads its
                                // attributes, so the other platform's element writes nothing and
                                // cannot overwrite the value.
                                if (environmentInfo.os == EnvironmentInfo.OS.ANDROID) {
                                    val (value, isLocked) = getSingleAttribute(pullParser)
                                    map["see_app_proxy_redirect_url"] = value
                                    map["see_app_proxy_redirect_url_is_locked"] = isLocked
                                }
                            }

                            "SpeechExecEnterpriseAzureApplicationProxyRedirectURLiOS" -> {
                                // On iOS this branch fills see_app_proxy_redirect_url. On any
                                // other OS the element is skipped entirely, including its Locked
                                // flag.
                                if (environmentInfo.os == EnvironmentInfo.OS.IOS) {
                                    val (value, isLocked) = getSingleAttribute(pullParser)
                                    map["see_app_proxy_redirect_url"] = value
                                    map["see_app_proxy_redirect_url_is_locked"] = isLocked
                                }
                            }

                            "SpeechExecEnterpriseUsername" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                map["see_username"] = value
                                map["see_username_is_locked"] = isLocked
                            }

                            "EmailSendingEnabled" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                // Unlike the mandatory flags, this one defaults to enabled. equals
                                // with ignoreCase treats False or FALSE as disabled, while any
                                // other text and a missing Value both store true.
                                map["email_sending_enabled"] = !value.equals("false", true)
                                map["email_sending_enabled_is_locked"] = isLocked
                            }

                            "EditMode" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                // The edit mode keeps the file's text as it is. Its lock flag uses
                                // the key is_recorder_edit_mode_locked, the only lock key in this
                                // branch list that does not end in _is_locked.
                                map["default_recorder_edit_mode"] = value
                                map["is_recorder_edit_mode_locked"] = isLocked
                            }

                            "DeleteDictations" -> {
                                val (value, isLocked) = getSingleAttribute(pullParser)
                                // DeleteDictations is stored as the raw string, not converted to a
                                // Boolean or a number.
                                map["delete_dictations"] = value
                                map["delete_dictations_is_locked"] = isLocked
                            }
                        }
                    }
                }
            }
            // next() runs on every pass, whether or not the event matched, so each event is
            // visited once.
            pullParser.next()
        }
        // This message is logged before the default indices are resolved, so it does not cover the
        // second pass.
        logger.i("PRDM file successfully parsed and loaded.")
        // Replace the 1-based default indices with the matching list entries
        for (key in map.keys) {
            // Resolution runs after the whole file is read, so a Default*Index setting may appear
            // before or after its list in the file. Only keys already present are touched.
            // Assigning to an existing key of a LinkedHashMap is not a structural change, so
            // iterating keys while updating values does not disturb the loop.
            when (key) {
                "default_dictation_department" -> {
                    // The parsing pass stores default indices as Int, so this cast yields the
                    // number written there.
                    val index = map[key] as? Int
                    if (index != null) {
                        val departmentList = map["dictation_department"] as? List<*>
                        // Example: Item1="Cardiology", Item2="Radiology" and Value="2" give
                        // Radiology, read from list position 1. Value="3" with the same two items
                        // sets the key to null, as does a missing department list.
                        if (departmentList != null && index != 0 && departmentList.size >= index) {
                            map[key] = departmentList[index - 1]
                        } else {
                            map[key] = null
                        }
                    } else {
                        // The key is also cleared when the stored value is not an Int.
                        map[key] = null
                    }
                }

                "default_dictation_work_type" -> {
                    val index = map[key] as? Int
                    if (index != null) {
                        val workTypeList = map["dictation_work_type"] as? List<*>
                        if (workTypeList != null && index != 0 && workTypeList.size >= index) {
                            map[key] = workTypeList[index - 1]
                        } else {
                            map[key] = null
                        }
                    } else {
                        map[key] = null
                    }
                }

                "default_dictation_category" -> {
                    val index = map[key] as? Int
                    if (index != null) {
                        val categoryList = map["dictation_category"] as? List<*>
                        if (categoryList != null && index != 0 && categoryList.size >= index) {
                            map[key] = categoryList[index - 1]
                        } else {
                            map[key] = null
                        }
                    } else {
                        map[key] = null
                    }
                }

                "default_dictation_keyword" -> {
                    val index = map[key] as? Int
                    if (index != null) {
                        val keywordList = map["dictation_keyword"] as? List<*>
                        if (keywordList != null && index != 0 && keywordList.size >= index) {
                            map[key] = keywordList[index - 1]
                        } else {
                            map[key] = null
                        }
                    } else {
                        map[key] = null
                    }
                }

                "default_dictation_comment" -> {
                    val index = map[key] as? Int
                    if (index != null) {
                        val commentList = map["dictation_comment"] as? List<*>
                        if (commentList != null && index != 0 && commentList.size >= index) {
                            map[key] = commentList[index - 1]
                        } else {
                            map[key] = null
                        }
                    } else {
                        map[key] = null
                    }
                }

                "default_dictation_barcode" -> {
                    // Barcodes resolve against dictation_barcode in the same way. The resolved
                    // entries keep the lock keys written during parsing unchanged.
                    val index = map[key] as? Int
                    if (index != null) {
                        val barcodeList = map["dictation_barcode"] as? List<*>
                        if (barcodeList != null && index != 0 && barcodeList.size >= index) {
                            map[key] = barcodeList[index - 1]
                        } else {
                            map[key] = null
                        }
                    } else {
                        map[key] = null
                    }
                }

                "default_dictation_custom_attribute_1" -> {
                    val index = map[key] as? Int
                    if (index != null) {
                        val customAttribute1List = map["dictation_custom_attribute_1"] as? List<*>
                        if (customAttribute1List != null && index != 0 && customAttribute1List.size >= index) {
                            map[key] = customAttribute1List[index - 1]
                        } else {
                            map[key] = null
                        }
                    } else {
                        map[key] = null
                    }
                }

                "default_dictation_custom_attribute_2" -> {
                    val index = map[key] as? Int
                    if (index != null) {
                        val customAttribute2List = map["dictation_custom_attribute_2"] as? List<*>
                        if (customAttribute2List != null && index != 0 && customAttribute2List.size >= index) {
                            map[key] = customAttribute2List[index - 1]
                        } else {
                            map[key] = null
                        }
                    } else {
                        map[key] = null
                    }
                }

                "default_dictation_custom_attribute_3" -> {
                    val index = map[key] as? Int
                    if (index != null) {
                        val customAttribute3List = map["dictation_custom_attribute_3"] as? List<*>
                        if (customAttribute3List != null && index != 0 && customAttribute3List.size >= index) {
                            map[key] = customAttribute3List[index - 1]
                        } else {
                            map[key] = null
                        }
                    } else {
                        map[key] = null
                    }
                }

                "default_dictation_custom_attribute_4" -> {
                    val index = map[key] as? Int
                    if (index != null) {
                        val customAttribute4List = map["dictation_custom_attribute_4"] as? List<*>
                        if (customAttribute4List != null && index != 0 && customAttribute4List.size >= index) {
                            map[key] = customAttribute4List[index - 1]
                        } else {
                            map[key] = null
                        }
                    } else {
                        map[key] = null
                    }
                }

                "default_dictation_custom_attribute_5" -> {
                    // Each default looks up only its own list key, so a default is never drawn
                    // from another setting's list.
                    val index = map[key] as? Int
                    if (index != null) {
                        val customAttribute5List = map["dictation_custom_attribute_5"] as? List<*>
                        if (customAttribute5List != null && index != 0 && customAttribute5List.size >= index) {
                            map[key] = customAttribute5List[index - 1]
                        } else {
                            map[key] = null
                        }
                    } else {
                        map[key] = null
                    }
                }
            }
        }
        // The mutable map built above is handed back through the read-only Map type.
        return map
    }

    /**
     * Reads the Value attribute and the optional Locked attribute of the parser's current start
     * tag, so it must be called while the Setting tag is current and before next(). Locked becomes
     * null when absent, true for true in any case, and false for any other text.
     */
    private fun getSingleAttribute(parser: XmlPullParser): Pair<String?, Boolean?> {
        val locked = parser.getAttributeValue("", "Locked")
        var isLocked: Boolean? = null
        if (locked != null) {
            // Every Locked attribute found is logged with its raw text before conversion.
            logger.i("Locked attribute found: $locked")
            isLocked = locked.toBoolean()
        }
        val value = parser.getAttributeValue("", "Value")
        return Pair(value, isLocked)
    }

    /**
     * Collects attributes Item1 through Item25 of the current start tag. The upper bound 26 is
     * exclusive, so Item26 and higher are never read. The Locked handling is the same as in
     * getSingleAttribute.
     */
    private fun getListAttribute(parser: XmlPullParser): Pair<List<String>, Boolean?> {
        val locked = parser.getAttributeValue("", "Locked")
        var isLocked: Boolean? = null
        if (locked != null) {
            logger.i("Locked attribute found: $locked")
            isLocked = locked.toBoolean()
        }
        val list = mutableListOf<String>()
        for (i in 1 until 26) {
            val value = parser.getAttributeValue("", "Item$i")
            // Missing numbers are skipped without leaving a gap: Item1=A and Item3=C give [A, C],
            // so a default index of 2 later selects C.
            if (value != null) {
                list.add(value)
            }
        }
        // Returns the collected items in ascending item-number order together with the lock flag,
        // which is null when Locked is absent.
        return Pair(list, isLocked)
    }
}

/*
 * Gson type token carrying List<Assignee> so typist JSON deserializes into Assignee objects.
 */
package com.philips.dictation.speechlive.speechtotext

import com.google.gson.reflect.TypeToken
import torleza.entity.Assignee

internal class TypistListTypeToken : TypeToken<List<Assignee>>()

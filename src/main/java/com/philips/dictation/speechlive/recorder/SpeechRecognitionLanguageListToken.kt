package com.philips.dictation.speechlive.recorder

import com.google.gson.reflect.TypeToken
import torleza.entity.SpeechRecognitionLanguage

// Gson type token for deserializing a list of languages
internal class SpeechRecognitionLanguageListToken :
    TypeToken<List<SpeechRecognitionLanguage>>()

/*
 * Carries the generic List type of refresh intervals for Gson parsing.
 */
package com.philips.dictation.speechlive.prdm

import com.google.gson.reflect.TypeToken

import prdm.entity.PrdmServerRefreshInterval

class SupportedIntervalsTypeToken : TypeToken<List<PrdmServerRefreshInterval>>()

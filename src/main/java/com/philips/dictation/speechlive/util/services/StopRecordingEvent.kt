/*
 * Empty class with no state; only its type carries meaning.
 */
package com.philips.dictation.speechlive.util.services

class StopRecordingEvent

package util.presentation

/** An interface used to describe objects and operations displayed to an end user. */
interface BaseView

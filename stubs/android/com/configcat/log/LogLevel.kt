// Stand-in for the ConfigCat Kotlin client's log levels (com.configcat.log), see ConfigCatClient.kt.
package com.configcat.log

enum class LogLevel { DEBUG, INFO, WARNING, ERROR, NO_LOG }

/*
 * Returns the help page address held in a constant, the same string on every call.
 */
package settings.usecase

class DefaultGetHelpUrl : GetHelpUrl {
    companion object {
        const val HELP_URL = "https://www.dictation-help.example/mobile-app-help/"
    }

    override fun invoke(): String {
        return HELP_URL
    }
}

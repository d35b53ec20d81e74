/*
 * Contract that synchronously supplies the help URL as a String.
 */
package settings.usecase

interface GetHelpUrl {
    operator fun invoke(): String
}

/*
 * Drives the two attachment checks directly with hand-built inputs. The image limit gets a
 * GetCurrentUser lambda that returns a user of a given package or no user. The type check gets a
 * ContentTypeExtractor that answers from a map.
 */
package valvitro.usecase

import kotlinx.coroutines.runBlocking
import login.entity.User
import login.usecase.GetCurrentUser
import org.junit.Assert.assertEquals
import org.junit.Test
import util.log.SilentLogger
import torleza.entity.Attachment
import torleza.entity.AttachmentFile
import util.io.InMemoryFile
import util.io.ContentTypeExtractor
import valvitro.entity.AttachmentLimit
import valvitro.entity.AttachmentType

/**
 * Attachment rules: images per subscription package (videos do not count), a user must be signed
 * in, and only supported image and video types may be attached.
 */
class AttachmentLimitsTest {

    private fun user(packageId: String) =
        User("u1@example.invalid", "u1", "", emptyList(), 0, "", "U1", packageId, false, "", true, "")

    /**
     * Builds one attachment per MIME type given, with ids a0, a1, … and paths "/a0", "/a1", ….
     */
    private fun files(vararg mimeTypes: String) = mimeTypes.mapIndexed { i, mime ->
        AttachmentFile(Attachment("a$i", "d", "a$i", 1, "", 0, 0, 0, mime, "Attachment", "u1", "u1"), InMemoryFile("/a$i"))
    }

    @Test
    fun imageLimitDependsOnThePackageAndCountsImagesOnly() = runBlocking {
        val basic = DefaultCheckImageAttachmentLimit(GetCurrentUser { user("smallbusinesspackage") }, SilentLogger)
        val pro = DefaultCheckImageAttachmentLimit(GetCurrentUser { user("advancedbusinesspackage") }, SilentLogger)
        val nobody = DefaultCheckImageAttachmentLimit(GetCurrentUser { null }, SilentLogger)

        assertEquals(CheckImageAttachmentLimit.Output.LimitNotReached, basic(files("video/mp4", "video/mp4")))
        // One image already reaches the smallbusinesspackage limit of 1. With
        // advancedbusinesspackage, 74 images stay under 75 while 75 reach it, so the limit counts
        // as reached once the image count equals it.
        assertEquals(
            CheckImageAttachmentLimit.Output.LimitReached(AttachmentLimit(1, AttachmentType.IMAGE)),
            basic(files("image/png")),
        )
        assertEquals(CheckImageAttachmentLimit.Output.LimitNotReached, pro(files(*Array(74) { "image/jpeg" })))
        assertEquals(
            CheckImageAttachmentLimit.Output.LimitReached(AttachmentLimit(75, AttachmentType.IMAGE)),
            pro(files(*Array(75) { "image/jpeg" })),
        )
        // With no signed-in user the answer is UserNotAuthenticated, even for an empty list.
        assertEquals(CheckImageAttachmentLimit.Output.UserNotAuthenticated, nobody(emptyList()))
    }

    @Test
    fun onlySupportedImageAndVideoTypesMayBeAttached() {
        // A path not in the map, such as "/a.bin", gets null from the extractor.
        val types = mapOf("/a.png" to "image/png", "/a.svg" to "image/svg+xml", "/a.mov" to "video/quicktime")
        val check = DefaultCheckAttachmentFileIsSupported(object : ContentTypeExtractor {
            override fun extract(absolutePath: String) = types[absolutePath]
        })

        assertEquals(CheckAttachmentFileIsSupported.Output.Supported, check(InMemoryFile("/a.png")))
        assertEquals(CheckAttachmentFileIsSupported.Output.Supported, check(InMemoryFile("/a.mov")))
        val svg = check(InMemoryFile("/a.svg")) as CheckAttachmentFileIsSupported.Output.NotSupported
        assertEquals(DefaultCheckAttachmentFileIsSupported.supportedImageList, svg.supportedMimeTypes)
        // An unknown type reports an empty contentType and a list of 18 types, where the SVG case
        // got the image list alone.
        val unknown = check(InMemoryFile("/a.bin")) as CheckAttachmentFileIsSupported.Output.NotSupported
        assertEquals("", unknown.contentType)
        assertEquals(18, unknown.supportedMimeTypes.size)
    }
}

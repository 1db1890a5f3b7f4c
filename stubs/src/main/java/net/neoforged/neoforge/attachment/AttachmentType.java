// Stand-in for the host's AttachmentType (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.attachment;

public class AttachmentType<T> {
}

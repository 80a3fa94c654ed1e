package cn.talbezo.mail;

import java.io.InputStream;

/**
 * 内联资源：HTML 以 cid:id 引用；FILE 取 filePath，STREAM 取 stream 与 contentType
 */
public record MailAttachment(String id, AttachmentType type, String filePath, InputStream stream, String contentType) {
}

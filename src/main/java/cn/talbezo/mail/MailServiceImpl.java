/*
 * Four public send methods all hand off to one private send, which builds a multipart UTF-8 MIME
 * message inside a preparator passed to JavaMailSender. The variants differ only in the html flag
 * and in whether they pass file attachments or inline resources. Null cc, attachment and inline
 * lists are treated as empty. The class implements both MailService interfaces, so callers can
 * hold it as either type, and every message uses the sender address fixed at construction.
 */
package cn.talbezo.mail;

import java.util.List;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * 邮件服务实现，经 JavaMailSender 发送，失败时抛出 MailException
 */
public class MailServiceImpl implements MailService, cn.talbezo.tools.mail.MailService {

    private final JavaMailSender mailSender;

    private final String from;

    public MailServiceImpl(JavaMailSender mailSender, String from) {
        this.mailSender = mailSender;
        this.from = from;
    }

    @Override
    public void sendSimpleMail(String[] recipients, String[] ccList, String subject, String content) {
        send(recipients, ccList, subject, content, false, null, null);
    }

    @Override
    public void sendHtmlMail(String[] recipients, String[] ccList, String subject, String htmlContent) {
        send(recipients, ccList, subject, htmlContent, true, null, null);
    }

    @Override
    public void sendAttachmentsMail(String[] recipients, String[] ccList, String subject,
            String htmlContent, String[] attachmentPaths) {
        send(recipients, ccList, subject, htmlContent, true, attachmentPaths, null);
    }

    @Override
    public void sendInlineResourceMail(String[] recipients, String[] ccList, String subject,
            String htmlContent, List<MailAttachment> inlineResources) {
        send(recipients, ccList, subject, htmlContent, true, null, inlineResources);
    }

    /**
     * Plain text goes through the same multipart path as HTML, so every message is built the same
     * way.
     */
    private void send(String[] recipients, String[] ccList, String subject, String content, boolean html,
            String[] attachmentPaths, List<MailAttachment> inlineResources) {
        mailSender.send(message -> {
            // The multipart flag must be true, because MimeMessageHelper rejects addAttachment and
            // addInline on a non-multipart message.
            MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");
            helper.setFrom(from);
            helper.setTo(recipients);
            // A null cc becomes an empty array, so no Cc header is written; htmlMailWithoutCc
            // relies on this.
            helper.setCc(ccList == null ? new String[0] : ccList);
            helper.setSubject(subject);
            helper.setText(content, html);
            for (String path : attachmentPaths == null ? new String[0] : attachmentPaths) {
                FileSystemResource file = new FileSystemResource(path);
                // The attachment name is the last path segment, so "pom.xml" appears as
                // filename=pom.xml.
                helper.addAttachment(file.getFilename(), file);
            }
            for (MailAttachment resource : inlineResources == null ? List.<MailAttachment>of() : inlineResources) {
                // Any type other than FILE is read as a stream.
                if (resource.type() == AttachmentType.FILE) {
                    helper.addInline(resource.id(), new FileSystemResource(resource.filePath()));
                } else {
                    // The stream is read fully into memory when the message is prepared. Its
                    // content type is passed explicitly because the bytes have no file name to
                    // infer it from.
                    helper.addInline(resource.id(),
                            new ByteArrayResource(resource.stream().readAllBytes()), resource.contentType());
                }
            }
        });
    }
}

package com.other;

import com.azure.identity.ClientSecretCredentialBuilder;
import com.azure.identity.InteractiveBrowserCredential;
import com.azure.identity.InteractiveBrowserCredentialBuilder;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.aad.msal4j.InteractiveRequestParameters;
import com.microsoft.aad.msal4j.PublicClientApplication;
import com.microsoft.graph.authentication.TokenCredentialAuthProvider;
import com.microsoft.graph.http.CustomRequest;
import com.microsoft.graph.logger.DefaultLogger;
import com.microsoft.graph.logger.LoggerLevel;
import com.microsoft.graph.models.Attachment;
import com.microsoft.graph.models.BodyType;
import com.microsoft.graph.models.EmailAddress;
import com.microsoft.graph.models.FileAttachment;
import com.microsoft.graph.models.Message;
import com.microsoft.graph.models.Recipient;
import com.microsoft.graph.models.UserSendMailParameterSet;
import com.microsoft.graph.options.HeaderOption;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.options.QueryOption;
import com.microsoft.graph.requests.AttachmentCollectionPage;
import com.microsoft.graph.requests.AttachmentCollectionResponse;
import com.microsoft.graph.requests.AttachmentRequestBuilder;
import com.microsoft.graph.requests.FileAttachmentStreamRequestBuilder;
import com.microsoft.graph.requests.GraphServiceClient;

import jakarta.mail.Address;
import jakarta.mail.Header;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;

/**
 * Sends and receives mail through Microsoft Graph. Reading inbox mail and sending use app-only
 * clients that are built per call from the context's mail settings.
 */
public class CheckMailMsGraph {
    /**
     * These are set only by initializeGraphAuth and are used only by getUserAccessToken.
     */
    private static GraphServiceClient<okhttp3.Request> graphClient = null;
    private static TokenCredentialAuthProvider authProvider = null;
    static final String GRAPH_DEFAULT_SCOPE = "https://graph.microsoft.com/.default";
    /** The Graph and sign-in hosts of the app-only clients, overridable by the system properties msgraph.graph.url and msgraph.login.url. */
    static final String GRAPH_URL = "https://graph.microsoft.com";
    static final String LOGIN_URL = "https://login.microsoftonline.com";
    
    /**
     * Each call replaces the shared provider and client. The redirect URL is built from the
     * current request.
     */
    public static void initializeGraphAuth(Request req, String applicationId,
         List<String> scopes) {
        // Create the interactive authentication provider
        InteractiveBrowserCredential credential = new InteractiveBrowserCredentialBuilder().
            clientId(applicationId).redirectUrl(HttpHandler.getInstance().subst("<SUB URLADD>&page=com.other.SysInfo", req, null)).
            build();
        authProvider = new TokenCredentialAuthProvider(scopes, credential);

        // Create default logger
        DefaultLogger logger = new DefaultLogger();

        // Build a Graph client
        graphClient = GraphServiceClient.builder().authenticationProvider(authProvider).logger(logger).buildClient();
    }
    /**
     * Returns null on any failure, including when initializeGraphAuth has not run yet.
     */
    public static String getUserAccessToken() {
        try {
            final URL meUrl = new URL("https://graph.microsoft.com/v1.0/me");
            return authProvider.getAuthorizationTokenAsync(meUrl).get();
        } catch(Exception ex) {
            return null;
        }
    }
    
    /**
     * Null input gives null, not an empty list. Recipients keep the order of the array.
     */
    public static LinkedList<Recipient> getRecipientList(Address[] address) {
        LinkedList<com.microsoft.graph.models.Recipient> toRecipientsList = new LinkedList();
        
        if(address == null) return null;
        for(int i=0; i<address.length; i++) {
            com.microsoft.graph.models.Recipient toRecipients = new com.microsoft.graph.models.Recipient();
            EmailAddress emailAddress = new EmailAddress();
            emailAddress.address = (address[i] instanceof jakarta.mail.internet.InternetAddress) ? ((jakarta.mail.internet.InternetAddress) address[i]).getAddress() : address[i].toString();
            toRecipients.emailAddress = emailAddress;
            toRecipientsList.add(toRecipients);
        }  
        
        return toRecipientsList;
    }
    
    /**
     * Sends a complete MIME message through Graph's sendMail using the app-only client. Graph
     * accepts a raw MIME body as base64 text when the request has Content-Type text/plain. Errors
     * are logged, not thrown.
     */
    public static void sendMimeMessage(MailMessage mm,MimeMessage msg) {
        //get an authorized client
        var graphClient = msGraphGetNonDelegatedClient(mm.mContextId);

        // Request headers must be added manually
        List<HeaderOption> reqHeaders = new ArrayList<>();
        reqHeaders.add(new HeaderOption("Content-Type", "text/plain"));

        // Build a request object
        // replace user with some configuration property
        final CustomRequest<String> request = new CustomRequest<>(System.getProperty("msgraph.graph.url", GRAPH_URL) + "/v1.0/users/mailbox@company.example/sendMail", graphClient,
                           reqHeaders, String.class);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                
        try {
          msg.writeTo(baos);
          
          // The plain text copy is only used for the log line below.
          String plainMimeMessage = baos.toString(StandardCharsets.UTF_8.name());
          String b64mimeMessage = Base64.encodeBase64String(baos.toByteArray());
          
          // The whole message, including its base64 form, goes to the log before sending.
          ExceptionHandler.addMessage("Graph API trying to send MIME message: \n" + plainMimeMessage + "\nBase64 encoded: " + b64mimeMessage);
          request.post(b64mimeMessage);
        }
        catch(Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }
    
    /**
     * Attaches images that an HTML body refers to as cid: sources. It only acts when mContentType
     * is exactly text/html, and mContent must then be a String. Each failure is logged, and the
     * scan goes on with the next image.
     */
    public static void addExtraImages(MailMessage mm,com.microsoft.graph.models.Message message,LinkedList<Attachment> attachmentsList) throws MessagingException {
        if(mm != null) {
            if("text/html".equals(mm.mContentType)) {
                // Trying to add embedded images... TODO: revisit this...  A lot of this code 
                // is duplicate code to the emailContent method, and this code here is far too
                // limiting.
                
                // Sending HTML message, check for embedded images...
                Hashtable cid = new Hashtable();
                int index = 0;
                String mContent = (String)mm.mContent;
                // Each pass finds the next inline image reference. The scan continues from where
                // the previous reference ended.
                while((index = mContent.indexOf("src=\"cid:",index)) >= 0) {
                    // 9 is the length of src="cid:, so index now points at the first character of
                    // the content id.
                    index += 9;
                    int end = mContent.indexOf('\"',index);
                    // A reference with no closing quote is ignored.
                    if(end >= 0) {
                        String filename = mContent.substring(index,end);
                        AttachmentDescriptor ad = null;
                        BugManager bm = null;

                        // The content id is also used as a file name below. Each distinct id is
                        // attached once, even when the HTML refers to it several times.
                        if(filename != null && filename.length() > 0 && !cid.containsKey(filename)) {
                            cid.put(filename, true);
                            if(filename.startsWith("ViewAttachment")) {
                                // Check if we are referencing a stored attachment
                                try {
                                    // For a name such as ViewAttachment&CONTEXT=3&attachment=A42,
                                    // this reads context 3 and attachment 42. A parse or lookup
                                    // failure is logged, leaves ad null, and the file lookups
                                    // below are tried instead.
                                    int contextId = Integer.parseInt(BugStruct.regexFindGroup("[\\s\\S]*CONTEXT=(\\d+)[\\s\\S]*",filename));
                                    int attId = Integer.parseInt(BugStruct.regexFindGroup("[\\s\\S]*attachment=A(\\d+)[\\s\\S]*",filename));

                                    bm = ContextManager.getBugManager(contextId);
                                    ad = bm.getAttachmentById(attId);
                                } catch(Exception ex) {
                                    ExceptionHandler.handleException(ex);
                                }
                            }

                            // Images without a dot in the name are sent as image/gif. Otherwise
                            // the extension is everything after the first dot.
                            String ext = "gif";
                            String contentType = "image/gif";
                            int extIndex = filename.indexOf('.');
                            if(extIndex >= 0) {
                                ext = filename.substring(extIndex+1).toLowerCase();  // needs to be lowercase to match content types

                                // "photo.JPG" gives extension jpg and type image/jpeg; "logo.png"
                                // gives image/png.
                                if("jpg".equals(ext)) {
                                    contentType = "image/jpeg";
                                } else {
                                    contentType = "image/"+ext;                                    
                                }
                            }

                            InputStream is = null;
                            try {
                                // Files are read only when their canonical path stays under the
                                // given folder, so a content id containing ../ cannot reach
                                // outside it.
                                if(isWithinFolder("com/other", "com/other/" + filename)) {
                                    is = ZipReader.getInstance("").readFile("com/other/" + filename);
                                }
                                                                
                                // A stored attachment takes precedence over every file lookup
                                // below. Its type comes from the descriptor, not from the file
                                // extension.
                                if(ad != null) {                                        
                                   String attachment = bm.getAttachmentContent(ad);
                                   
                                   if("jpeg".equals(ad.mContentType)) {
                                       ad.mContentType = "image/jpeg";
                                   }
                                   String type = ad.mContentType;
                                   if(type == null || type.length() == 0) {
                                       type = MailManager.tryToGetContentType(ad.mOriginalFilename);
                                   }

                                   // Mime type is retrieved based on the content type of the file (instead of file extension)
                                   FileAttachment graphAttachment = new FileAttachment();
                                   graphAttachment.name = filename;
                                   graphAttachment.contentType = type;
                                   graphAttachment.oDataType = "#microsoft.graph.fileAttachment";
                                   // The content id equals the cid: value in the HTML, which lets
                                   // the image be shown inline.
                                   graphAttachment.contentId = filename;
                                   graphAttachment.contentBytes = attachment.getBytes(MyByteArrayOutputStream.defaultCharset);
                                   
                                   attachmentsList.add(graphAttachment);
                                } else {
                                    // Lookup order is: the packaged com/other file, then a
                                    // com/other file on disk, then the working directory, then the
                                    // two emoticon folders. The first one found wins.
                                    if(is == null && isWithinFolder("com/other", "com/other/" + filename)) {
                                        try {
                                            is = new FileInputStream("com/other/" + filename);
                                        } catch(Exception e) {
                                        }
                                    }
                                    if(is == null && isWithinFolder("", filename) && isImageName(filename)) {
                                        File f = new File(filename);
                                        if(f.exists()) {
                                            is = new FileInputStream(filename);
                                        }
                                    }
                                                                        
                                    if(is == null && isWithinFolder("tiny_mce/plugins/emotions/img", "tiny_mce/plugins/emotions/img/" + filename)) {                                        
                                        is = ZipReader.getInstance("").readFile("tiny_mce/plugins/emotions/img/" + filename);
                                    }
                                    if(is == null && isWithinFolder("tinymce/plugins/emotions/img", "tinymce/plugins/emotions/img/" + filename)) {
                                        is = ZipReader.getInstance("").readFile("tinymce/plugins/emotions/img/" + filename);
                                    }
                                    
                                    if(is != null) {
                                        int fileSize = is.available();
                                        byte[] imageContents = new byte[fileSize];
                                        is.read(imageContents,0,fileSize);
                                        is.close();
                                        
                                        FileAttachment graphAttachment = new FileAttachment();
                                        graphAttachment.name = filename;
                                        graphAttachment.contentType = contentType;
                                        graphAttachment.oDataType = "#microsoft.graph.fileAttachment";
                                        graphAttachment.contentId = filename;
                                        graphAttachment.contentBytes = imageContents;

                                        attachmentsList.add(graphAttachment);                                        
                                    }
                                }
                            } catch(Exception ex) {
                                ExceptionHandler.handleException(ex);
                            } finally {
                                if(is != null) {
                                    try { is.close(); } catch(Exception e) { }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
     
    private static boolean isImageName(String name) {
        String guessed = java.net.URLConnection.guessContentTypeFromName(name);
        return guessed != null && guessed.startsWith("image/");
    }

    /**
     * Returns true only when path resolves, after .. and links are followed, to base or something
     * below it. Path.startsWith compares whole name elements, so com/otherX is not inside
     * com/other. An empty base means the working directory. Any error gives false.
     */
    private static boolean isWithinFolder(String base, String path) {
        try {
            File baseDir = new File(base).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            return target.toPath().startsWith(baseDir.toPath());
        } catch(Exception ex) {
            return false;
        }
    }

    /**
     * Builds the Graph attachment list for mm: inline images first, then the ticket's stored
     * attachments that pass the scan, date and size rules. The list replaces any attachments
     * already on message.
     */
    public static void handleAttachments(com.microsoft.graph.models.Message message, MailMessage mm) throws MessagingException {
        int total = 0;
        BugManager bm = ContextManager.getBugManager(mm.mContextId);
        Vector attachments = null;
        try {
            // Stored attachments are loaded only for a positive bug id. A failure to load them is
            // treated the same as having none.
            if(mm.mBugId > 0) {
                attachments = bm.getAttachments(mm.mBugId);
            }
        } catch(Exception ex) {
        }
        boolean foundAtts = false;

        if(attachments == null) {
            attachments = new Vector();
        }
        Properties props = ContextManager.getGlobalProperties(mm.mContextId);
        // Only the presence of the key matters; its value is ignored.
        boolean includeEntryAtts = (props.get("enableAttachments") != null);
        LinkedList<com.microsoft.graph.models.Attachment> attachmentsList = new LinkedList();
                
        addExtraImages(mm,message,attachmentsList);               
        
        for(Enumeration e = attachments.elements();e.hasMoreElements();) {
            AttachmentDescriptor ad = (AttachmentDescriptor)e.nextElement();

                // Attachments still waiting for a scan are never sent.
                if(ad.mWaitingForScan) {
                    continue;
                }
                
                // An attachment dated at or after the entry date is sent only when
                // enableAttachments is set. An older one, or any attachment when mEntryDate is -1,
                // is sent only if its id is listed in mMailAttIds.
                if(mm.mEntryDate != -1 && mm.mEntryDate <= ad.mAttachmentDate.getTime()) {
                    // If mm.mEntryDate == -1, it means this feature is not enabled
                    if(!includeEntryAtts) {
                        // Attachments dated from the entry onwards are only sent
                        // if the server admin allows this
                        continue;
                    }
                } else {
                    // The id is matched as its decimal string, so mMailAttIds must hold ids in
                    // that form.
                    if(mm.mMailAttIds == null || !mm.mMailAttIds.contains("" + ad.mAttachmentId)) {
                        // This attachment is not associated with this particular comment,
                        // even though those comments will all be included in this email.
                        // Skip the attachment so that it does not appear with this message.
                        continue;
                    }
                }
            
            if(!foundAtts) {
                foundAtts = true;
                
            }
            long f_size = ad.getFileSize();

            // An attachment that would push the running total past MailManager.ATTACHMENTS_LIMIT
            // is skipped, but later smaller ones can still fit. With a limit of 10 and sizes 6, 5
            // and 3, the 6 and the 3 are sent and the 5 is dropped. Inline images added by
            // addExtraImages are not counted in this total.
            if((total + f_size) > MailManager.ATTACHMENTS_LIMIT) {
                continue;
            }
            total += f_size;            

            try {
                 String attachment = bm.getAttachmentContent(ad);

                 // This rewrites the descriptor itself, so the corrected type stays on ad after
                 // this call.
                 if("jpeg".equals(ad.mContentType)) {
                     ad.mContentType = "image/jpeg";
                 }
                 String type = ad.mContentType;
                 if(type == null || type.length() == 0) {
                     type = MailManager.tryToGetContentType(ad.mOriginalFilename);
                 }

                 // Mime type is retrieved based on the content type of the file (instead of file extension)
                 FileAttachment graphAttachment = new com.microsoft.graph.models.FileAttachment();
                 graphAttachment.name = ad.mOriginalFilename;
                 graphAttachment.contentType = type;
                 graphAttachment.oDataType = "#microsoft.graph.fileAttachment";                 
                 // The content is stored as a String and turned back into bytes with
                 // MyByteArrayOutputStream.defaultCharset.
                 graphAttachment.contentBytes = attachment.getBytes(MyByteArrayOutputStream.defaultCharset);
                 
                 attachmentsList.add(graphAttachment);
            } catch(Exception ex) {
                ExceptionHandler.handleException(ex);
            }            
        }
        
        // All attachments are sent as a single page with no next page.
        AttachmentCollectionResponse attachmentCollectionResponse = new AttachmentCollectionResponse();
        attachmentCollectionResponse.value = attachmentsList;
        AttachmentCollectionPage attachmentCollectionPage = new AttachmentCollectionPage(attachmentCollectionResponse,null);        
        message.attachments = attachmentCollectionPage;
    }
    
    /**
     * Sends mm through Graph as the configured from user, using the smtp credentials held in the
     * global properties. Recipients are taken from msg, and the body comes from mm.
     */
    public static void msGraphConvertMessage(MailMessage mm,MimeMessage msg) throws Exception {
        var graphClient = msGraphGetNonDelegatedClient(mm.mContextId,true);
        
        com.microsoft.graph.models.Message message = new com.microsoft.graph.models.Message();

        message.subject = mm.mSubject;

        com.microsoft.graph.models.ItemBody body = new com.microsoft.graph.models.ItemBody();

        body.contentType = BodyType.HTML;
        
        // A multipart body is not copied, which leaves the body empty. Otherwise mMessageText is
        // used when mContent is null. If both are null, toString throws, and only a log line is
        // written.
        if(mm.mContent instanceof jakarta.mail.Multipart == false) {
            try {
                if(mm.mContent == null && mm.mMessageText != null) {
                    body.content = mm.mMessageText;
                } else {
                    body.content = mm.mContent.toString();
                }
            } catch(Exception ex) {                
                ExceptionHandler.addMessage("Problem when sending message [" + message.subject + "]: content type not handled? " + mm.mContent);
            }
        }

        message.body = body;

        Address[] address = msg.getRecipients(jakarta.mail.Message.RecipientType.TO);
        // getRecipientList returns null when msg has no recipients of a type, which leaves that
        // field unset.
        message.toRecipients = getRecipientList(address);

        address = msg.getRecipients(jakarta.mail.Message.RecipientType.CC);
        message.ccRecipients = getRecipientList(address);

        address = msg.getRecipients(jakarta.mail.Message.RecipientType.BCC);
        message.bccRecipients = getRecipientList(address);
        
        // Read from context 0; only the presence of the key matters.
        boolean saveToSentItems = ContextManager.getGlobalProperties(0).get("msGraphSaveToSentItems") != null;

        java.util.LinkedList<com.microsoft.graph.models.InternetMessageHeader> headers = new java.util.LinkedList();
        
        for(Enumeration hh = msg.getAllHeaders();hh.hasMoreElements();) {
            Header h = (Header)hh.nextElement();
            com.microsoft.graph.models.InternetMessageHeader graphHeader = new com.microsoft.graph.models.InternetMessageHeader();
            graphHeader.name = h.getName();
            graphHeader.value = h.getValue();
            // TODO: add these headers to message object... are they needed?
        }

        Hashtable mailSettings = ContextManager.getGlobalProperties(mm.mContextId);
        // Without settings for the context, nothing is sent.
        if(mailSettings == null) {
            ExceptionHandler.addMessage("Problem when sending message [" + message.subject + "]: mail settings emtpty? " + mm.mContent);
            return;
        }
        String userId = "";
        try {
            userId = (String) mailSettings.get("from");
        } catch(Exception ex) {
            ExceptionHandler.handleException(ex);
        }
        
        try {
          // Attachment and send failures are logged and not rethrown, so the caller cannot tell
          // that sending failed.
          handleAttachments(message,mm);
          graphClient.users(userId)
            .sendMail(UserSendMailParameterSet.newBuilder()
            .withMessage(message)
            .withSaveToSentItems(saveToSentItems)
          .build())
          .buildRequest()
          .post();
        } catch(Exception ex) {
          ExceptionHandler.handleException(ex);
        }

        boolean done = true;
        if(done) {
            return;
        }
        
        if(msg.getContent() instanceof jakarta.mail.Multipart) {
            com.microsoft.graph.core.Multipart graphMp = new com.microsoft.graph.core.Multipart();
                        
            jakarta.mail.Multipart mp = (jakarta.mail.Multipart) msg.getContent();
            int n = mp.getCount();
            for(int i=0; i<n; i++) {
                try {                    
                    jakarta.mail.Part part = mp.getBodyPart(i);
                    
                    String contentType = part.getContentType();
                    if(part instanceof jakarta.mail.internet.MimeBodyPart) {
                        jakarta.mail.internet.MimeBodyPart mbp = (jakarta.mail.internet.MimeBodyPart) part;
                        contentType = mbp.getContentType();
                        if("text/html".equals(contentType) || "text/plain".equals(contentType)) {
                            graphMp.addPart(contentType, ((String) mbp.getContent()).getBytes());
                        }
                    }
                } catch(Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        }
    }
    
    public void msGraphSendEmailFromRun(MailMessage mm) throws Exception {
    }
    
    public static void msGraphPostToChannel(Request req) {
        // Post on Teams channel:
        
        int contextId = ContextManager.getContextId(req);        
        
        try {            
            var graphClient = msGraphGetNonDelegatedClient(contextId);
            ArrayList<HeaderOption> headers = new ArrayList();
            
            // TODO: continue this...           
        } catch(Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }
    
    public static void msGraphTest(Request req) {
        boolean testNotDelegated = true;
        if(testNotDelegated) {
            return;
        }
        
        final java.util.Properties oAuthProperties = new java.util.Properties();
        oAuthProperties.put("app.id", "YOUR_APP_ID");
        oAuthProperties.put("app.scopes", "User.Read,MailboxSettings.Read,Calendars.ReadWrite");
        
        final java.util.List<String> scopesList = java.util.Arrays.asList(oAuthProperties.getProperty("app.scopes").split(","));
        final java.util.List<String> GRAPH_SCOPES = java.util.Collections.singletonList(GRAPH_DEFAULT_SCOPE);
        
        String clientId = "YOUR_CLIENT_ID";
        String clientSecret = "YOUR_CLIENT_SECRET";
        String tenantId = "YOUR_TENANT_ID";
        
          try {
              PublicClientApplication publicClientApplication = PublicClientApplication.builder(clientId).authority("https://login.microsoftonline.com/" + tenantId + "/oauth2/token").build();
              InteractiveRequestParameters parameters = InteractiveRequestParameters.builder(new URI("http://localhost")).scopes(new HashSet<>(GRAPH_SCOPES)).build();
              IAuthenticationResult result = publicClientApplication.acquireToken(parameters).join();                            
          } catch(Exception ex) {
              ExceptionHandler.handleException(ex);
          }
    }
    public static void msGraphTestDelegatedV1(Request req) {
        final java.util.Properties oAuthProperties = new java.util.Properties();
        oAuthProperties.put("app.id", "YOUR_APP_ID");
        oAuthProperties.put("app.scopes", "User.Read,MailboxSettings.Read,Calendars.ReadWrite");
        var id = oAuthProperties.getProperty("app.id");
        final java.util.List<String> scopesList = java.util.Arrays.asList(oAuthProperties.getProperty("app.scopes").split(","));
        final java.util.List<String> GRAPH_SCOPES = java.util.Collections.singletonList(GRAPH_DEFAULT_SCOPE);                                                      
        
        String clientId = "YOUR_CLIENT_ID";
        String clientSecret = "YOUR_CLIENT_SECRET";
        String tenantId = "YOUR_TENANT_ID";
        
        try {
            PublicClientApplication publicClientApplication = PublicClientApplication.builder(clientId)
                    .authority("https://login.microsoftonline.com/" +
                        tenantId + 
                        "/oauth2/token")
                    .build();

            InteractiveRequestParameters parameters = InteractiveRequestParameters.builder(
                    new URI("http://localhost"))
                    .scopes(new HashSet<>(GRAPH_SCOPES))                    
                    .build();

            IAuthenticationResult result =  publicClientApplication.acquireToken(parameters).join();
        } catch(Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }       
    
    /**
     * Uses the incoming mail server settings of the context.
     */
    public static GraphServiceClient msGraphGetNonDelegatedClient(int contextId) {
        return msGraphGetNonDelegatedClient(contextId,false);
    }
    /**
     * With smtp true, the tenant, client id and secret come from the global properties keys
     * smtpserver, smtpusername and smtppassword. Otherwise they come from the MAIL_SERVER keys
     * hostname, username and password. A read error is logged, and the empty default is kept.
     * Returns null when there are no settings or the client cannot be built.
     */
    public static GraphServiceClient msGraphGetNonDelegatedClient(int contextId,boolean smtp) {        
        String clientId = "";
        String clientSecret = "";
        String tenantId = "";
        String userId = "";
        
        Request req = new Request();
        
        Hashtable mailSettings = ContextManager.getConfigInfo(contextId).getHashtable(ConfigInfo.MAIL_SERVER);
        if(smtp) {
            mailSettings = ContextManager.getGlobalProperties(contextId);
        }
        if(mailSettings == null) {
            return null;
        }
        if(smtp) {
            try {
                tenantId = (String)mailSettings.get("smtpserver");
                clientId = (String)mailSettings.get("smtpusername");
                userId = (String) mailSettings.get("from");
                clientSecret = AdminMailServer.getIntegerPassword((String)mailSettings.get("smtppassword"));
            } catch(Exception ex) {
                ExceptionHandler.handleException(ex);
            }               
        } else {
            try {
                tenantId = (String)mailSettings.get("hostname");
                clientId = (String)mailSettings.get("username");
                userId = (String)mailSettings.get("msGraphUser");
                clientSecret = AdminMailServer.getIntegerPassword((String)mailSettings.get("password"));
            } catch(Exception ex) {
                ExceptionHandler.handleException(ex);
            }               
        }

        try {
            String graphUrl = System.getProperty("msgraph.graph.url", GRAPH_URL);
            String loginUrl = System.getProperty("msgraph.login.url", LOGIN_URL);
            var credentialBuilder = new ClientSecretCredentialBuilder()
                .clientId(clientId)
                .clientSecret(clientSecret)
                .tenantId(tenantId)
                .authorityHost(loginUrl);
            // msal4j looks other sign-in hosts up at the default one; only the default host is looked up.
            if(!LOGIN_URL.equals(loginUrl)) {
                credentialBuilder.disableInstanceDiscovery();
            }
            var clientSecretCredential = credentialBuilder.build();
            // App-only credentials ask for the .default scope, which grants every application
            // permission already consented for the app.
            List<String> defaultScope = Collections.singletonList("https://graph.microsoft.com/.default");
            var tokenCredentialAuthProvider = new TokenCredentialAuthProvider(defaultScope, clientSecretCredential);
            // The provider only signs requests to the Graph hosts it knows.
            if(!GRAPH_URL.equals(graphUrl)) {
                tokenCredentialAuthProvider.setCustomHosts(new String[] { new URL(graphUrl).getHost() });
            }

            var graphClient = GraphServiceClient.builder()
                    .authenticationProvider(tokenCredentialAuthProvider).buildClient();
            graphClient.setServiceRoot(graphUrl + "/v1.0");

            // A new client is built on every call, with debug logging turned on.
            graphClient.getLogger().setLoggingLevel(LoggerLevel.DEBUG);                       

            return graphClient;
        } catch(Exception ex) {
            ExceptionHandler.handleException(ex);
            return null;
        }
    }
    
    public static StringBuffer msGraphGo(int contextId,StringBuffer sb) {
        // Handle incoming email via MS Graph
        return msGraphNotDelegated(contextId,sb);
    }
    /**
     * Reads unread inbox mail for msGraphUser across all pages. Auto-replies and mail flagged by
     * the vendor header are dropped, and a ticket is created or updated for each remaining message
     * before it is marked read. Always returns sb, with one log line per step appended.
     */
    public static StringBuffer msGraphNotDelegated(int contextId,StringBuffer sb) {
        Request req = new Request();
        // CONTEXT travels on this request to graphGetAttachments, which parses it from req.
        req.mCurrent.put("CONTEXT","" + contextId);
        Hashtable mailSettings = ContextManager.getConfigInfo(contextId).getHashtable(ConfigInfo.MAIL_SERVER);
        String logMessage = null;
        if(mailSettings == null) {
            logMessage = "No mail settings?";
            sb.append("<br>" + logMessage);
            MailServerLogger.addMessage(logMessage,contextId);
            return sb;
        }
        String userId = "";
        try {
            userId = (String) mailSettings.get("msGraphUser");
        } catch(Exception ex) {
            ExceptionHandler.handleException(ex);
        }
        
        try {
            // A null client makes the first call below throw. The outer catch logs it, and the
            // check still ends with the completion line.
            var graphClient = msGraphGetNonDelegatedClient(contextId);
            
            com.microsoft.graph.requests.MessageCollectionPage mcp = graphClient.users(userId).mailFolders("inbox").messages().buildRequest().filter("isRead eq false").get();
            boolean disableIncomingMail = ContextManager.getGlobalProperties(0).get("disableIncomingMail") != null;
            
            // While incoming mail is disabled, messages are still listed, but only skipped ones
            // are marked read.
            if(disableIncomingMail) {
                logMessage = "<b>NOTE: Incoming mail is disabled! Any messages found will be left unread and no tickets will be created/updated.</b>";
                sb.append("<br>" + logMessage);
                MailServerLogger.addMessage(logMessage,contextId);
            }

            int pageCount = 0;
            Vector messagesToProcess = new Vector();
            String selectProperties = "id,subject,receivedDateTime,sentDateTime,from,toRecipients,ccRecipients,bccRecipients,replyTo,internetMessageHeaders,singleValueExtendedProperties,bodyPreview,body,hasAttachments,sender,categories,parentFolderId,conversationId,conversationIndex,isDeliveryReceiptRequested,isReadReceiptRequested,isRead,isDraft,webLink,inferenceClassification,flag";

            while(mcp != null) {
                pageCount++;
                logMessage = "MS Graph processing page " + pageCount + " of unread messages containing " + mcp.getCurrentPage().size() + " message(s)";
                
                sb.append("<br>" + logMessage);                
                MailServerLogger.addMessage(logMessage,contextId);

                for(int i=0;i<mcp.getCurrentPage().size();i++) {                    
                    var m = mcp.getCurrentPage().get(i);
                    // The list request already filters on unread messages; read ones are only
                    // logged here.
                    if(m.isRead.equals(false)) {
                        // Fetch the full message with the selected properties
                        Message mreq = null;
                        try {
                            // A failed fetch leaves the message unread and not queued, so it is
                            // retried on the next check.
                            mreq = graphClient.users(userId).messages(m.id).buildRequest().select(selectProperties).get();
                        } catch(Exception ex) {
                            // Leaving as unread so it can be tried again next time
                            logMessage = "MS Graph was unable to fetch message, will try again next time: " + m.subject;
                            sb.append("<br>" + logMessage);
                            MailServerLogger.addMessage(logMessage,contextId);
                            
                            ExceptionHandler.handleException(ex);
                        }
                        
                        if(mreq != null) {
                            int hIndex = 0;
                            boolean skipMessage = false;
                            
                            while(mreq.internetMessageHeaders != null && hIndex < mreq.internetMessageHeaders.size()) {
                                var header = mreq.internetMessageHeaders.get(hIndex);
                                // A header counts as an auto-reply when its name is exactly
                                // Auto-Submitted (compared case-sensitively) and its value is
                                // anything but "no". The first such header skips the message and
                                // ends the header scan.
                                if(!header.name.equals("Auto-Submitted") || header.value.equals("no")) {                                
                                } else {
                                    skipMessage = true;
                                    logMessage = "Skipping auto-reply: " + m.subject;
                                    sb.append("<br>" + logMessage);
                                    MailServerLogger.addMessage(logMessage,contextId);
                                    break;
                                }

                                // This header marks the message as skipped but does not end the
                                // scan, so a later Auto-Submitted header is still logged.
                                if(header.name.equals("X-Server-Vendor") && "Selroria".equals(header.value)) {
                                    // Don't process messages sent by this server
                                    logMessage = "Ignoring message originally sent from Examplesoft";
                                    sb.append("<br>" + logMessage);
                                    MailServerLogger.addMessage(logMessage,contextId);
                                    skipMessage = true;
                                }
                                hIndex++;
                            }
                            
                            // Skipped messages are marked read even while incoming mail is
                            // disabled, so they are not listed again. Other messages stay unread
                            // while incoming mail is disabled and are picked up once it is
                            // enabled.
                            if(!skipMessage && !disableIncomingMail) {
                                messagesToProcess.add(m);                            
                                logMessage = "MS Graph unread message: " + m.subject;
                                sb.append("<br>" + logMessage);
                                MailServerLogger.addMessage(logMessage,contextId);
                            } else if(skipMessage) {
                                // Skipped messages are marked as read
                                Message mPatch = new Message();
                                mPatch.isRead = new Boolean(true);
                                graphClient.users(userId).messages(m.id).buildRequest().patch(mPatch);
                            }
                        }
                    } else {
                        logMessage = "MS Graph skipped read message: " + m.subject;
                        sb.append("<br>" + logMessage);
                        MailServerLogger.addMessage(logMessage,contextId);
                    }
                }
                
                // Paging stops when Graph returns no next link.
                if(mcp.getNextPage() == null) {
                    mcp = null;
                } else {
                    mcp = mcp.getNextPage().buildRequest().get();
                }                
            }
            
            if(messagesToProcess.size() > 0) {
                logMessage = "Processing " + messagesToProcess.size() + " message(s)";
                sb.append("<br><br>" + logMessage);                
                MailServerLogger.addMessage(logMessage,contextId);
            }
            
            // Messages are processed in reverse order
            String externalMessageRegex = HttpHandler.subst("<SUB sExternalMessageRegex>", req, null);
            
            for(int i=messagesToProcess.size()-1;i >= 0;i--) {
                Message m = (Message) messagesToProcess.get(i);
                MessageData md = graphConvertToMessageData(m,contextId);
                
                // receivedDateTime is converted to a Date only for the log line.
                logMessage = "Processing message from [" + md.mEntered + "], received " + new java.util.Date(m.receivedDateTime.toInstant().toEpochMilli()) + ": " + md.mSubject;
                sb.append("<br>" + logMessage);                
                MailServerLogger.addMessage(logMessage,contextId);
                
                // The flag is read by graphGetAttachments for this message only. String.matches
                // must match the whole content, not just a part of it. An empty regex turns the
                // feature off.
                if(externalMessageRegex.length() > 0 && md != null && md.mContent != null && md.mContent.toString().matches(externalMessageRegex)) {
                    req.mCurrent.put("USE_EML_ATT","1");  // indicates we want to use an attached email instead - will assume that the one we want is the one forwarded from the external email address
                }

                Vector atts = graphGetAttachments(req,graphClient,md,m.id,userId);                                                                
                req.mCurrent.remove("USE_EML_ATT");
                // req is shared by every message in this loop, so USED_EML must be cleared here;
                // otherwise the next message would also skip ticket creation.
                if(req.mCurrent.get("USED_EML") != null) {
                    // don't create new ticket, we used an attachment to update
                    req.mCurrent.remove("USED_EML");
                } else {
                    CheckMail cm = CheckMail.getInstance(md.mContextId);                    
                    CheckMail.newBug(md,sb,md.mContextId);
                }

                // Mark message read
                boolean patched = false;

                // Marking read is tried up to 10 times, with a 100 ms pause after each failure, so
                // at most about 1 s is spent pausing. A message left unread matches the isRead eq
                // false filter again on the next check.
                for(int count = 0;!patched && count < 10;count++) {
                    try {
                        Message mPatch = new Message();
                        mPatch.isRead = new Boolean(true);
                        graphClient.users(userId).messages(m.id).buildRequest().patch(mPatch);
                        patched = true;
                    } catch(Exception ex) {
                        ExceptionHandler.handleException(ex);
                        Thread.sleep(100);
                    }
                }
                
                if(!patched) {
                    logMessage = "Was not able to mark message read: [" + md.mEntered + "], received " + new java.util.Date(m.receivedDateTime.toInstant().toEpochMilli()) + ": " + md.mSubject;
                    sb.append("<br>" + logMessage);                
                    MailServerLogger.addMessage(logMessage,contextId);
                }                
            }            
        } catch(Exception ex) {
            ExceptionHandler.handleException(ex);
        }
                        
        logMessage = "Completed incoming mail check";
        sb.append("<br>" + logMessage);                
        MailServerLogger.addMessage(logMessage + "\n",contextId);
                
        boolean stop = true;
        if(stop) {
            return sb;
        }
        return null;
    }
    
    /**
     * Never returns null. On an error, the problem is logged with the context and subject, and the
     * partly filled md is returned.
     */
    public static MessageData graphConvertToMessageData(Message m,int contextId) {        
        MessageData md = new MessageData(contextId);
        md.mMultipart = false;
        
        try {
            md.mSubject = m.subject;

            if(md.mSubject == null) {
                md.mSubject = "";
            }
            // A message without a sender throws here. The outer catch then leaves every later
            // field unset.
            md.mEntered = m.from.emailAddress.address;
            try {        
                md.mTo = "";
                // The To addresses are joined with commas. A failure part way keeps the addresses
                // read so far.
                for(int toIndex=0;toIndex<m.toRecipients.size();toIndex++) {
                    if(md.mTo.length() != 0) {
                        md.mTo = md.mTo + ",";
                    }
                    md.mTo = md.mTo + m.toRecipients.get(toIndex).emailAddress.address;
                }        
            } catch(Exception e) {
            }

            try {
                for(int toIndex=0;toIndex<m.replyTo.size();toIndex++) {
                    if(md.mReplyTo == null) {
                        md.mReplyTo = "";
                    }
                    if(md.mReplyTo.length() != 0) {
                        md.mReplyTo = md.mReplyTo + ",";
                    }
                    md.mReplyTo = md.mReplyTo + m.replyTo.get(toIndex).emailAddress.address;
                }
            } catch(Exception e) {
            }
            // Replies go to the sender when no Reply-To was given.
            if(md.mReplyTo == null || md.mReplyTo.isEmpty()) {
                md.mReplyTo = md.mEntered;
            }
            
            ConfigInfo ci = ConfigInfo.getInstance(contextId);
            Hashtable mailSettings = ci.getHashtable(ConfigInfo.MAIL_SERVER);
            Hashtable gp = ContextManager.getGlobalProperties(contextId);
            Hashtable strings = ci.getHashtable(ConfigInfo.STRINGS);                                                
            String idString = HttpHandler.subst("<SUB sBUGID>",null,strings);
            Properties props = ContextManager.getGlobalProperties(0);
            String alternateSecurityString = props.getProperty("alternateSecurityString");
            Hashtable mailServer = ci.getHashtable(ConfigInfo.MAIL_SERVER);
            
            // This is a one-time move: the key is removed from the global properties and saved
            // with the mail server settings, so later calls skip this block.
            if(alternateSecurityString != null) {
                // Move the setting from the global properties to the mail server settings
                mailServer.put("alternateSecurityString", alternateSecurityString);
                ci.updateHashtable(ConfigInfo.MAIL_SERVER, mailServer);
                
                props.remove("alternateSecurityString");
                
                ContextManager.getConfigInfo(0).updateHashtable(ConfigInfo.SERVER, props);
                ContextManager.getInstance().setGlobalProperties();
            }
            
            alternateSecurityString = (String) mailServer.get("alternateSecurityString");

            // The configured pattern may spell backslashes as <SUB SLASH>. The first group of the
            // pattern is taken as the bug id, and no seed is read on this path.
            if(alternateSecurityString != null && alternateSecurityString.trim().length() > 0) {
                alternateSecurityString = CheckMailSearch.substitute(alternateSecurityString,"<SUB SLASH>", "\\");
                md.mBugId = CheckMailSearch.findGroup(md.mSubject,alternateSecurityString);
            } else {
                if(md.mSubject != null && md.mSubject.indexOf('[') >= 0) {
                    // With an id string of X, a subject containing [X-123-456] gives bug id 123
                    // and seed 456. The first number is the bug id and the second is the seed.
                    md.mBugId = CheckMailSearch.findGroup(md.mSubject,"\\[" + idString + "-(\\d+)-\\d+]");  // The bug id is the first number found in brackets [SEED-ID-ID]
                    md.mSeed = CheckMailSearch.findGroup(md.mSubject,"\\[" + idString + "-\\d+-(\\d+)]");
                }
            }            
            // An empty bug id means a new ticket; any other value updates an existing ticket.
            md.mUpdate = !md.mBugId.equals("");
                
            // Lines end with CRLF, and the empty line marks the end of the header block.
            md.mHeader = "Subject: " + md.mSubject + "\r\n" +
                             "To: " + md.mTo + "\r\n" +
                             "From: " + md.mEntered + "\r\n" +
                             "\r\n";

            // The header block is copied into the content unless disableAddHeader is set.
            if(mailServer.get("disableAddHeader") == null) {
                md.mContent.append(md.mHeader);
            }
            
            MailServerLogger.addMessage("New Retrieval message: " + md.mHeader.trim(), contextId);
            ExceptionHandler.addMessage("MS Graph: read message " + (m.hasAttachments?"ATT!! ":"") + "[" + md.mSubject + "]");
            
            MessageDataPart mdp = new MessageDataPart(contextId);
            
            // 0 marks an HTML body and 1 marks a text body; any other type keeps the part's
            // default.
            if(m.body.contentType.equals(BodyType.HTML)) {
                mdp.mContentType = 0;
            } else if(m.body.contentType.equals(BodyType.TEXT)) {
                mdp.mContentType = 1;
            }
            
            mdp.mContent = m.body.content;
            // Passes the body through CheckMail.getAttachments together with md's attachments,
            // content and update flag.
            CheckMail.getAttachments(null, mdp, md.mAttachments,md.mContent,contextId,md.mUpdate);
            
            var attachmentsInfo = m.attachments;
            for(int j=0;attachmentsInfo != null && j<attachmentsInfo.getCount();j++) {
                com.microsoft.graph.models.Attachment attachment = attachmentsInfo.getCurrentPage().get(j);

                if(attachment.oDataType.equals("#microsoft.graph.fileAttachment")) {
                    com.microsoft.graph.models.FileAttachment fileAttachment = (com.microsoft.graph.models.FileAttachment)attachment;
                    byte[] attCont = fileAttachment.contentBytes;
                    
                    CheckMail.getAttachments(null, fileAttachment, md.mAttachments,md.mContent,contextId,md.mUpdate);
                }
            }
        } catch(Exception e) {
            ExceptionHandler.appendMessage("Context: " + contextId);
            ExceptionHandler.appendMessage("Subject: " + md.mSubject);

            ExceptionHandler.handleException(e);
        }
                                        
        return md;
    }
    
    public static Vector graphGetAttachmentsX(GraphServiceClient graphClient,MessageData md,String mailId,String userId) {
        Vector atts = new Vector();
        
        List<com.microsoft.graph.models.Attachment> attachments = graphClient.users(userId).messages(mailId).attachments().buildRequest().select("id,contentType,size").get().getCurrentPage();

        for(com.microsoft.graph.models.Attachment attachment: attachments) {    
            if(attachment.oDataType.equals("#microsoft.graph.fileAttachment") ||
               attachment.oDataType.equals("#microsoft.graph.itemAttachment")) {

                // The list request only selected a few fields, so each attachment is fetched again
                // as a FileAttachment to get its bytes.
                String requestUrl = graphClient.users(userId).messages(mailId).attachments(attachment.id).buildRequest().getRequestUrl().toString();                              
                com.microsoft.graph.requests.FileAttachmentRequestBuilder requestBuilder = new com.microsoft.graph.requests.FileAttachmentRequestBuilder(requestUrl, graphClient, null);
                com.microsoft.graph.models.FileAttachment fileAttachment = requestBuilder.buildRequest().get();                

                int size = fileAttachment.size;
                String contentId = fileAttachment.contentId;
                String contentType = fileAttachment.contentType;
                String name = fileAttachment.name;
                
                byte[] content = fileAttachment.contentBytes;
                InputStream is = new ByteArrayInputStream(content);

                CheckMail.getBinaryAttachment(0,md.mAttachments,contentId,contentType,name,is,size);
            }
        }
    
        return atts;
    }
    /**
     * Downloads every file and item attachment of mailId into md.mAttachments. Only the first page
     * of the attachment list is read.
     */
    public static Vector graphGetAttachments(Request req,GraphServiceClient graphClient,MessageData md,String mailId,String userId) {
        Vector atts = new Vector();
        int contextId = 0;
        
        try {
            // Context stays 0 when CONTEXT is missing or not a number.
            contextId = Integer.parseInt(req.getAttribute("CONTEXT"));
        } catch(Exception ex) {
        }
        
        List<com.microsoft.graph.models.Attachment> attachments = graphClient.users(userId).messages(mailId).attachments().buildRequest().select("id,contentType,size").get().getCurrentPage();

        for(com.microsoft.graph.models.Attachment attachment: attachments) {          
            String name;
            String contentType;
            String contentId;
            int size;
            byte[] content;
            InputStream is;
            
            if("#microsoft.graph.fileAttachment".equals(attachment.oDataType)) {   
                String requestUrl = graphClient.users(userId).messages(mailId).attachments(attachment.id).buildRequest().getRequestUrl().toString();                              
                com.microsoft.graph.requests.FileAttachmentRequestBuilder builder = new com.microsoft.graph.requests.FileAttachmentRequestBuilder(requestUrl, graphClient, null);
                com.microsoft.graph.models.FileAttachment fileAttachment = builder.buildRequest().get();                

                name = fileAttachment.name;
                contentType = fileAttachment.contentType;
                contentId = fileAttachment.contentId;
                // A missing size is passed on as 0.
                size = (fileAttachment.size == null) ? 0 : fileAttachment.size;
                content = fileAttachment.contentBytes;

                // File attachments without content are not stored.
                if(content == null || content.length <= 0) {
                    continue;
                }
                is = new ByteArrayInputStream(content);

                CheckMail.getBinaryAttachment(0,md.mAttachments,contentId,contentType,name,is,size);
            } else if("#microsoft.graph.itemAttachment".equals(attachment.oDataType)) {
                // Item attachment (e.g. an attached message): fetched as an .eml file
                LinkedList<Option> expandOptions = null;
                if(true) {
                    expandOptions = new LinkedList();
                    // Expanding the item brings in the attached message, whose subject can be used
                    // as a file name.
                    expandOptions.add(new QueryOption("$expand", "microsoft.graph.itemattachment/item"));
                }

                String baseUrl = graphClient.users(userId).messages(mailId).attachments(attachment.id)
                .buildRequest().getRequestUrl().toString();

                AttachmentRequestBuilder baseBuilder = new AttachmentRequestBuilder(baseUrl, graphClient, null);
                com.microsoft.graph.models.Attachment expandedAttachment = baseBuilder.buildRequest(expandOptions).get();

                String attachmentName = expandedAttachment.name;

                // since it's an item attachment, look for a subject we can use
                com.microsoft.graph.models.Message attachedMessage = null;

                if(expandedAttachment instanceof com.microsoft.graph.models.ItemAttachment) {
                    com.microsoft.graph.models.ItemAttachment ia =
                    (com.microsoft.graph.models.ItemAttachment) expandedAttachment;
                    if(ia.item instanceof com.microsoft.graph.models.Message) {
                        attachedMessage = (com.microsoft.graph.models.Message) ia.item;
                    }
                }

                // A blank name falls back to the attached message's subject, or to
                // Attached-Message when there is none. A subject of "Re: Q1/Q2" becomes "Re_
                // Q1_Q2.eml".
                if(attachmentName == null || attachmentName.trim().isEmpty()) {
                    String subject = (attachedMessage != null && attachedMessage.subject    != null) ? attachedMessage.subject : "Attached-Message";
                    subject = subject.replaceAll("[\\\\/:*?\"<>|]", "_");
                    attachmentName = subject + ".eml";
                } else {                    
                    // The suffix check ignores case, so "Note.EML" keeps its name unchanged.
                    if(!attachmentName.toLowerCase().endsWith(".eml")) {
                        attachmentName = attachmentName + ".eml";
                    }
                }
            
                // Requesting /$value on an item attachment returns the raw MIME of the attached
                // item. This is what gets stored as .eml.
                String valueUrl = baseUrl + "/$value";

                try {
                    FileAttachmentStreamRequestBuilder streamBuilder = new FileAttachmentStreamRequestBuilder(valueUrl, graphClient, null);

                    try (InputStream emlStream = streamBuilder.buildRequest().get();) {
                
                        try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                            // The MIME stream is copied in 8 KB chunks until the end of the
                            // stream.
                            byte[] data = new byte[8192];
                            int bytesRead;

                            while((bytesRead = emlStream.read(data, 0, data.length)) != -1) {
                                buffer.write(data, 0, bytesRead);
                            }

                            byte[] emlBytes = buffer.toByteArray();
                            size = emlBytes.length;
                            
                            // if CURRENTLY PROCESSING EMAIL FORWARDED BY EXTERNAL USER... use the attached message instead as the message to be processed!
                            boolean processEml = (req.mCurrent.get("USE_EML_ATT") != null);
                            
                            // Only the first item attachment of a flagged message is parsed as the
                            // real message. USE_EML_ATT is removed before parsing, so any later
                            // item attachments are stored as ordinary .eml files. If parsing
                            // fails, this attachment is neither used nor stored, and USED_EML
                            // stays unset, so the caller creates a ticket from the outer message
                            // instead.
                            if(processEml) {
                                req.mCurrent.remove("USE_EML_ATT");  // we only want to process one attached record... if there are more, they will be ignored 
                                
                                ExceptionHandler.addMessage("MS Graph found external sender attached email for [" + md.mSubject + "] - trying to use that instead...");
                                java.util.Properties props = new java.util.Properties();
                                // getDefaultInstance returns one JVM-wide session, and the props
                                // are only used by its first caller.
                                jakarta.mail.Session session = jakarta.mail.Session.getDefaultInstance(props);
                                
                                try(InputStream emlInput = new ByteArrayInputStream(emlBytes)) {
                                    MimeMessage mimeMessage = new MimeMessage(session, emlInput);
                                    CheckMail.newBug(CheckMail.convertToMessageData(mimeMessage,contextId),new StringBuffer(),contextId);
                                    req.mCurrent.remove("USE_EML_ATT");
                                    // USED_EML tells msGraphNotDelegated that a ticket was already
                                    // made from the attached message, so none is made from the
                                    // forwarding message itself.
                                    req.mCurrent.put("USED_EML","1");
                                    MailServerLogger.addMessage("MS Graph used external sender attached email",contextId);
                                } catch(Exception ex) {
                                    ExceptionHandler.addMessage("MS Graph - failed to parse .eml attachment (id: " + attachment.id + ")");
                                    ExceptionHandler.handleException(ex);
                                }

                            } else {
                                is = new ByteArrayInputStream(emlBytes);
                                // Attached messages that are not used as the real message are
                                // stored as message/rfc822, without a content id.
                                CheckMail.getBinaryAttachment(0,md.mAttachments,null,"message/rfc822",attachmentName,is,size);
                            }                            
                        }
                    }
                } catch(Exception e) {
                    // A failed download is logged, and the remaining attachments are still
                    // processed.
                    ExceptionHandler.addMessage("Failed to download itemAttachment (id: " + attachment.id + ")");
                    ExceptionHandler.handleException(e);
                }
            }
        }
    
        return atts;
    }
}

// STAND-IN: part of the server stand-in (stubs/), which answers the app's API on this machine.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

import cn.zaldarix.app.ApiUrls;

/**
 * The server stand-in's profile endpoints: the avatar upload (picUploadUrl) and the identity
 * documents upload (UPLOAD_PICS), both multipart. Each uploaded file is recorded on the logged-in
 * user as its file name in the picture field (e.g. "idPic") and its size in bytes in the field with
 * "Size" added ("idPicSize"). The documents upload also stores its other fields (credentials, sex,
 * birthday, driveType, effective, and the query's userName, uploadPicCompany, uploadPicDept) under
 * their own names, and puts what was uploaded under review: each uploaded part's status becomes "0"
 * (the app tells only "2" rejected from "1" accepted) and userStatus "2" (审核中).
 */
class ProfileApi {

    /** Each document part of UPLOAD_PICS: its part name, the user's picture field, its status field. */
    private static final String[][] DOCUMENTS = {
            {"idCardPic", "idPic", "idStatus"},
            {"dlPic", "driverCardPic", "driverStatus"},
            {"mavenPic", "otherPic", "otherPicStatus"},
            {"othersPicture", "othersPicture", "othersPictureStatus"},
    };

    static void register(final StubServer server) {
        server.on(ApiUrls.picUploadUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                JsonObject user = call.requireUser();
                StubServer.Upload pic = call.files.get("pic");
                if (pic == null) {
                    throw new StubServer.Failure("-1", "没有收到头像图片");
                }
                record(user, "headPic", pic);
                return null;
            }
        });
        server.on(ApiUrls.UPLOAD_PICS, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                JsonObject user = call.requireUser();
                for (String[] document : DOCUMENTS) {
                    StubServer.Upload file = call.files.get(document[0]);
                    if (file != null) {
                        record(user, document[1], file);
                        user.addProperty(document[2], "0");
                    }
                }
                // An empty value (such as userName when the ID is not part of the upload) keeps the stored one.
                for (Map.Entry<String, String> field : call.params.entrySet()) {
                    if (!field.getValue().isEmpty()) {
                        user.addProperty(field.getKey(), field.getValue());
                    }
                }
                user.addProperty("userStatus", "2");
                return null;
            }
        });
    }

    private static void record(JsonObject user, String field, StubServer.Upload file) {
        user.addProperty(field, file.fileName);
        user.addProperty(field + "Size", file.bytes.length);
    }
}

package stubserver;

/**
 * JSON shapes used by {@link StubServer}. Field names are the Gson names the app uses
 * (see the app's model/entity and model/request classes); they are copied here on purpose so
 * the stub does not depend on app classes that other developers are editing.
 */
final class StubModels {
    private StubModels() {
    }

    // ---------------------------------------------------------------- responses (data of BaseResponse)

    /** model/entity/UserData. */
    static final class UserData {
        int id;
        String realName;
        String telephone;
        String guiderImagePath;
        String headImagePath;
        String accessToken;
        String guiderCode;
        int status;
        boolean wxBinded;
    }

    /** model/entity/HomeData (one article of the home list). */
    static final class HomeData {
        long id;
        String title;
        String authorName;
        String url;
        long gmtModifyed;
        String titleImage;
    }

    /** model/entity/OrderData; also the server's stored order (plus the owner, not serialized). */
    static final class OrderData {
        long gmtCreated;
        int status;
        long arriveDate;
        String orderNo;
        int peopleNum;
        int standar;
        String id;
        int dinnerType;
        String travalAgency;
        transient int accountId;
    }

    /** model/entity/ConsumeData; also the server's stored record (plus the owner, not serialized). */
    static final class ConsumeData {
        long gmtCreate;
        String memberId;
        float saleAmount;
        transient int accountId;
    }

    /** model/entity/ImageData. */
    static final class ImageData {
        String imageId;

        ImageData(String imageId) {
            this.imageId = imageId;
        }
    }

    /** model/entity/VelronexCoinData. */
    static final class VelronexCoinData {
        float today;
        float yestoday;
    }

    /** model/entity/SettingData; also the shape of data/settings.json. */
    static final class SettingData {
        String androidVersion;
        int[] dinnerStandar;
        String velronexTelephone;
        String dinnerTelephone;
        String[] travalAgency;
        String androidDownloadUrl;
        String androidDownloadContent;
    }

    // ---------------------------------------------------------------- request bodies

    static final class RegisterData {
        String realName;
        String telephone;
        String password;
        String verificationCode;
        String guiderImagePath;
    }

    static final class WXBindData {
        String telephone;
        String verificationCode;
    }

    static final class WXBindOnLoginData {
        String openId;
    }

    static final class ChangePasswordData {
        String oldPassword;
        String newPassword;
    }

    static final class ResetPasswordData {
        String telephone;
        String verificationCode;
        String password;
    }

    static final class ChangePhoneNumberData {
        String telephone;
        String verificationCode;
    }

    static final class AddOrderData {
        String travalAgency;
        long arriveDate;
        int dinnerType;
        int peopleNum;
        int standar;
    }

    static final class CancelOrderData {
        String orderNo;
    }

    static final class MsgFeedbackData {
        String content;
    }

    // ---------------------------------------------------------------- data files and server state

    /** One entry of data/accounts.json, and the server's live account record. */
    static final class Account {
        int id;
        String telephone;
        String password;
        String realName;
        String guiderCode;
        /** 0 = under review, 1 = active. */
        int status;
        String guiderImagePath;
        String headImagePath;
        /** The bound WeChat identity (the auth code string the stub treats as identity), or null. */
        String wxOpenId;
    }

    /** One entry of data/articles.json; url and titleImage may be server-relative paths. */
    static final class ArticleSeed {
        long id;
        String title;
        String authorName;
        String url;
        String titleImage;
        /** gmtModifyed = local day (today - daysAgo) at {@link #time}. */
        int daysAgo;
        String time;
        /** Body text of the article page (not part of the API answer). */
        String content;
    }

    /** One entry of data/consume_records.json. */
    static final class ConsumeSeed {
        int accountId;
        String memberId;
        float saleAmount;
        /** 0 = today, 1 = yesterday, ... (local days). */
        int dayOffset;
        /** Local time of day, "HH:mm". */
        String time;
    }

    /** A stored upload, served back under /images/&lt;n&gt;.png. */
    static final class StoredImage {
        final byte[] bytes;
        final String contentType;

        StoredImage(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** A stored suggestion (POST api/suggestion). */
    static final class Suggestion {
        final int accountId;
        final String telephone;
        final String content;
        final long time;

        Suggestion(int accountId, String telephone, String content, long time) {
            this.accountId = accountId;
            this.telephone = telephone;
            this.content = content;
            this.time = time;
        }
    }
}

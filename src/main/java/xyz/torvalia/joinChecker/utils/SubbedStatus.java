package xyz.torvalia.joinChecker.utils;

/**
 * The answers of isSub.php. getString() is the reason shown to a refused player and to staff.
 */
public enum SubbedStatus {
    SUBSCRIBED("登録済みです。"),
    API_ERROR("登録状況を確認できませんでした。(APIエラー)"),
    NOT_REGISTERED("SubCheckerに登録されていません。"),
    INVALID_ACCESS_TOKEN("アクセストークンが無効です。再度登録してください。"),
    NOT_SUBSCRIBED("チャンネル登録されていません。");

    private final String string;

    SubbedStatus(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}

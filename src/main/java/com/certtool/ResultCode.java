package com.certtool;

/**
 * Result codes answered by the CA's back-end service (BCCS). The forms compare
 * {@link #code} with the error code of an answer and show {@link #message} to the user.
 */
public enum ResultCode {
	SUCCESS_TOOL_00("00", "Thành công"),
	ERR_TOOL_002_INVALID_DATA_SIGNATURE("002", "Chữ ký dữ liệu không hợp lệ"),
	ERR_TOOL_003_INVALID_REQUEST_ID("003", "Mã yêu cầu không tồn tại"),
	ERR_TOOL_004_INVALID_CUST_TYPE("004", "Loại khách hàng không đúng với yêu cầu"),
	ERR_TOOL_005_INVALID_OTP("005", "Mã OTP không hợp lệ"),
	ERR_TOOL_006_REQUEST_HASNOT_BEEN_APPROVED("006", "Yêu cầu chưa được phê duyệt"),
	ERR_TOOL_007_REQUEST_WAS_CANCELED("007", "Yêu cầu đã hủy"),
	ERR_TOOL_008_REQUEST_WAS_CLOSED("008", "Yêu cầu đã đóng"),
	ERR_TOOL_010_LAKE_OF_INFO("010", "Thiếu thông tin yêu cầu"),
	ERR_TOOL_014_INVALID_TYPE_CODE("014", "Mã loại yêu cầu không hợp lệ"),
	ERR_TOOL_015_INVALID_STATUS_OF_REQUEST("015", "Trạng thái yêu cầu không hợp lệ"),
	ERR_TOOL_016_INVALID_SERIAL_USB("016", "Serial của USB không nằm trong kho NV"),
	ERR_TOOL_018_REQUEST_HASNOT_BEEN_CLOSED("018", "Yêu cầu chưa được đóng"),
	ERR_TOOL_020_INVALID_CUSTOMER_CODE("020", "Mã khách hàng không đúng"),
	ERR_TOOL_023_ERROR_GEN_OTP("023", "Có lỗi xảy ra trong quá trình sinh mã OTP.\nVui lòng thử lại sau.");

	/**
	 * Code carried in the answer's error code.
	 */
	public final String code;
	/**
	 * Text shown to the user for this code.
	 */
	public final String message;

	ResultCode(String code, String message) {
		this.code = code;
		this.message = message;
	}
}

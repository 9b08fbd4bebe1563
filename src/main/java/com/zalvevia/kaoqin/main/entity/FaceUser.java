/*
 * Face check-in user built on SortModel, adding an id, a name, an auth image and a one-letter
 * review status.
 */
package com.zalvevia.kaoqin.main.entity;

import com.zalvevia.kaoqin.main.view.sortlistview.SortModel;

/**
 * 面签打卡用户
 */
public class FaceUser extends SortModel {
	public String id;
	public String user_name;
	public String face_auth_image;
	public String face_auth_status; // 'O'--尚未采完照片; 'W'--等待审批; 'Y'--
									// 审核通过; 'N'--审核未通过
}

package com.obrelor.pungrow.manager;

import com.obrelor.pungrow.entity.AlbumPictureViewData;

/**
 * <p>==================================</p>
 * <p>ablum 数据管理</p>
 */

public class AblumDataManager extends BaseDataManager<AlbumPictureViewData> {

}

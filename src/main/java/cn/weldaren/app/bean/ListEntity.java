/*
 * Interface for serializable types whose getList returns Entity items.
 */
package cn.weldaren.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 列表接口
 */
public interface ListEntity<T extends Entity> extends Serializable {

	List<T> getList();
}

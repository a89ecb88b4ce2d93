/*
 * Plain bean pairing a table name and a field name with that field's distinct values; the setter
 * keeps the caller's Set itself, so each value appears once and the order is whatever that Set
 * gives.
 */
package kd.bos.mservice.abishared.gpt.embedding.model;

import java.util.Set;

/**
 * The distinct values of one field of one table, embedded as dimension members.
 */
public class EmbeddingDimMember {
	private String tableName;
	private String fieldName;
	private Set<String> values;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Set<String> getValues() {
		return values;
	}

	public void setValues(Set<String> values) {
		this.values = values;
	}
}

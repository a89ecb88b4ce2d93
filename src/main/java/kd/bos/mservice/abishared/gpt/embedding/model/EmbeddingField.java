/*
 * Collects a field's name, alias and persisted data type through setters and renders them as the
 * one line used when the field is embedded.
 */
package kd.bos.mservice.abishared.gpt.embedding.model;

/**
 * One field of a data source, described in one line for semantic matching.
 */
public class EmbeddingField implements IEmbeddingAble {
	private String name;
	private String alias;
	private String dataType;

	public void setName(String name) {
		this.name = name;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * The persisted form of the workbench data type.
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * "alias(name): dataType\n"; the alias falls back to the name when empty.
	 */
	@Override
	public String getDescription() {
		// A null or empty alias shows the name twice, e.g. name amt, no alias and type T give
		// "amt(amt): T\n".
		String shown = alias == null || alias.isEmpty() ? name : alias;
		return shown + "(" + name + "): " + dataType + "\n";
	}
}

package io.confluent.kafka.secured.serializers.avro;

import org.apache.avro.Schema;
import org.apache.avro.specific.SpecificRecordBase;

/**
 * A specific Avro record, as the Avro compiler would generate it, with an encrypted field.
 */
public class Account extends SpecificRecordBase {
  /**
   * Avro specific data reads the schema from this static SCHEMA$ field. The owner field is
   * encrypted with the key "data".
   */
  public static final Schema SCHEMA$ = new Schema.Parser().parse("""
      {"type": "record", "name": "Account", "namespace": "io.confluent.kafka.secured.serializers.avro",
       "fields": [{"name": "owner", "type": "string", "encrypt": {"key": "data"}},
                  {"name": "branch", "type": "string"}]}""");

  private CharSequence owner;
  private CharSequence branch;

  /**
   * Empty record, as Avro readers create it.
   */
  public Account() {
  }

  /**
   * Record with values.
   * @param owner owner name.
   * @param branch branch name.
   */
  public Account(String owner, String branch) {
    this.owner = owner;
    this.branch = branch;
  }

  @Override
  public Schema getSchema() {
    return SCHEMA$;
  }

  @Override
  public Object get(int field) {
    // Index 0 is owner; every other index is branch, following the order of the schema fields.
    return field == 0 ? owner : branch;
  }

  @Override
  public void put(int field, Object value) {
    if (field == 0) {
      // CharSequence, because Avro readers may put Utf8 values rather than String ones.
      owner = (CharSequence) value;
    } else {
      branch = (CharSequence) value;
    }
  }
}

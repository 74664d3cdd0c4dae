/*
 * Mapped row of the SyncAnchor table, keyed by the ANC_TYPE string and holding three integer
 * parameters in ANC_P1, ANC_P2 and ANC_P3. The fields are public, and plain getters and setters
 * read and write them without checks.
 */
package unnamed;

@Table(name = "SyncAnchor")
public class SyncAnchorRecord {

  @Column(name = "ANC_TYPE")
  @PrimaryKey
  public String anchorType;

  @Column(name = "ANC_P1")
  public int param1;

  @Column(name = "ANC_P2")
  public int param2;

  @Column(name = "ANC_P3")
  public int param3;

  public String getAnchorType() {
    return anchorType;
  }

  public void setParam1(int param1) {
    this.param1 = param1;
  }

  public void setAnchorType(String anchorType) {
    this.anchorType = anchorType;
  }


  public int getParam1() {
    return param1;
  }

  public void setParam2(int param2) {
    this.param2 = param2;
  }

  public int getParam2() {
    return param2;
  }

  public void setParam3(int param3) {
    this.param3 = param3;
  }

  public int getParam3() {
    return param3;
  }
}

/*
 * Writes a pedigree and its grid layout as tab-separated text records, and rebuilds a pedigree and
 * layout from such text, serving as both the text exporter and the text importer. Each record
 * starts with a one-letter type and a tab, each field ends with a tab, and each record ends with a
 * line break. While writing, persons, relationships, soft relationships and birth events get
 * integer serials through oid, so later records can refer to earlier ones. While reading, the same
 * serials map back to the new objects in ido. Reading therefore depends on the written order:
 * version, genotype count, persons, relationships with their birth events, soft relationships,
 * info lines, genotype comments, then the X marker.
 */
package de.alvetec.pedigree.io.formats;

import de.alvetec.pedigree.io.PedigreeExporter;
import de.alvetec.pedigree.io.PedigreeImporter;
import de.alvetec.pedigree.model.BirthEvent;
import de.alvetec.pedigree.model.ComplexGenotype;
import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.LifeState;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.model.Relationship;
import de.alvetec.pedigree.model.SoftRelationship;
import de.alvetec.pedigree.model.SubGenotype;
import de.alvetec.pedigree.view.RendererCache;
import de.alvetec.pedigree.view.layout.Layout;

import java.awt.Component;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Turns a pedigree into a serialized stream of data
 * and reconstructs a pedigree from the stream.
 */
public class Serializer implements PedigreeExporter, PedigreeImporter {
  // Map from objects to ints
  private HashMap<Object,Integer> oid = new HashMap<>(); // Map from objects to their serial number

  // Map from ints to objects
  private HashMap<Integer,Object> ido = new HashMap<>();
  
  /**
   * Starts at 0 and is pre-incremented, so the first object gets serial 1, leaving -1 free to
   * stand for null.
   */
  private int lastID = 0; // Highest serial that has been used

  /**
   * Return the serial number of an object. A previously unknown
   * object gets the next serial number, increasing lastID.
   */
  private int objID(Object o) {
    // HashMap looks objects up by equals and hashCode. An object seen again, such as a person
    // written in its P record and later named as a parent, keeps its existing serial.
    Integer id=oid.get(o);
    if(id==null) {
      oid.put(o,id=++lastID);
    }
    return id;
  }

  /**
   * Negative serials, written for null references, map back to null. A serial whose record has not
   * been read yet also yields null, which is why a referring record must follow the record it
   * names.
   */
  private Object idOBJ(int i) {
    if(i<0) {
      return null;
    }
    return ido.get(i);
  }

  /**
   * Let the specified BufferedWriter produce a serial number for a given object,
   * or -1 for null
   */
  private void writeObject(BufferedWriter bw, Object o) throws IOException {
    if(o==null) {
      writeInt(bw,-1);
    }  else {
      writeInt(bw,objID(o));
    }
  }  

  
  /**
   * Write a string with its tabs replaced by __TAB__, terminated by \t
   */
  private void writeString(BufferedWriter bw, String s) throws IOException {
    // replaceAll takes a regex, so \\t matches a tab; for example the text a, tab, b is written as
    // a__TAB__b followed by the field tab, which keeps field boundaries intact.
    bw.write(s.replaceAll("\\t","__TAB__"));
    bw.write("\t");
  }

  private void writeInt(BufferedWriter bw, Integer i) throws IOException {
    bw.write(Integer.toString(i));
    bw.write("\t");
  }

  private void writeBool(BufferedWriter bw, Boolean b) throws IOException {
    // A null flag writes an empty field, which readBool turns back into null.
    if(b!=null) bw.write(b.booleanValue()?"T":"F");
    bw.write("\t");
  }

  private void writeType(BufferedWriter bw, char t) throws IOException {
    bw.write(Character.toString(t));
    bw.write("\t");
  }

  private void closeRecord(BufferedWriter bw) throws IOException {
    bw.write("\n");
  }

  
  /**
   * The writer is closed at the end, and closing the BufferedWriter also closes the wrapped writer
   * w.
   */
  public void serialize(Pedigree pedigree, Layout layout, Writer w) throws IOException {
    BufferedWriter bw = new BufferedWriter(w);

    // Write a version marker
    writeType(bw, 'V');
    // Readers accept this number or any lower one, skipping the fields that older versions lacked.
    writeInt(bw,7); // Version of the pedigree output
    closeRecord(bw);
    
    // Write the number of genotypes
    writeType(bw, 'G');
    // Must come before any P record, since the reader uses this count to know how many genotype
    // fields each person carries.
    writeInt(bw,pedigree.getNumberOfGenotypes());
    closeRecord(bw);

    // Write the persons
    // The serial number lets the relations refer to the persons.
    for(Person p:pedigree.getPersons()) {
      writeType(bw, 'P');
      writeObject(bw,p);
      writeString(bw,p.getName());
      writeString(bw,String.valueOf(p.getAlvetecID()));
      writeString(bw,p.getBirthday());
      writeString(bw,p.getDeathdate());
      writeString(bw,p.getSubLabel());
      writeString(bw,p.getComment());
      // Gender and life state are stored as enum ordinals, so reordering those enums changes how
      // saved files are read back.
      writeInt(bw,p.getGender().ordinal());
      // One integer is written per sub-genotype, while the reader reads
      // pedigree.getNumberOfGenotypes() of them, so both counts must agree.
      for(int i=0; i!=p.getGenotype().getNumberOfSubGenotypes(); i++) {
        SubGenotype sg = p.getGenotype().getSubGenotype(i);
        writeInt(bw, sg.serialize());
      }
      writeInt(bw,p.getLifestate().ordinal());
      writeBool(bw,p.isIndexPatient());
      // The grid cell of the person's renderer, which the reader restores with placeAtGrid.
      Point place = layout.getGridCoordinate(RendererCache.getRenderer(p));
      writeInt(bw, place.x);
      writeInt(bw, place.y);
      closeRecord(bw);
    }

    // Write the relationships
    for(Relationship rs:pedigree.getRelations()) {
      writeType(bw, 'R');
      // The relationship's serial is written here and again in each of its B records.
      writeObject(bw,rs);
      writeObject(bw,rs.getParent(0));
      writeObject(bw,rs.getParent(1));
      writeBool(bw,rs.isConsanguine());
      closeRecord(bw);
      for(BirthEvent be:rs.getBirthEvents()) {
        writeType(bw, 'B');
        writeObject(bw,be); // Serial #
        writeObject(bw,rs);
        writeObject(bw,be.getChild());
        // A missing twin is written as -1.
        writeObject(bw,be.getTwin());
        writeBool(bw,be.identical());
        closeRecord(bw);
      }
    }
    
    // Write soft relationships
    for(SoftRelationship rs:pedigree.getSoftRelationships()) {
      writeType(bw, 'S');
      writeObject(bw,rs);
      writeObject(bw,rs.getPerson(0));
      writeObject(bw,rs.getPerson(1));
      closeRecord(bw);
    }

    
    // Description of the family and its use
    writeType(bw, 'I');
    writeString(bw,pedigree.getFamily());
    closeRecord(bw);
    
    // Identifier
    writeType(bw, 'I');
    writeString(bw,pedigree.getIdentifier());
    closeRecord(bw);
    
    // Remaining comment
    writeType(bw, 'I');
    writeString(bw,pedigree.getComment());
    closeRecord(bw);
    
    // Remaining date line
    writeType(bw, 'I');
    writeString(bw,pedigree.getDate());
    closeRecord(bw);
    
    // Write comments for genotype fields
    int i=0;
    // i is the array index that the reader's C case uses on getGenotypeRepresentatives().
    for(Person p:pedigree.getGenotypeRepresentatives()) {
      writeType(bw, 'C');
      writeInt(bw,i++);
      writeString(bw,p.getComment());
      closeRecord(bw);
    }
    
    // Quit marker
    writeType(bw, 'X');

    // Flush and close
    bw.flush();
    bw.close();
  }

  private Character readType(BufferedReader br) throws IOException {
    // Reads the type letter, first skipping one line break left from the previous record, then
    // discards the tab after the letter; returns null at end of input.
    int i=br.read();
    if(i<0) {
      return null; // EOF
    }
    if(i=='\n') {
      i=br.read(); // Skip line break
    }
    if(i<0) {
      return null; // EOF
    }
    char c=(char)i;
    i=br.read(); // Skip \t
    return c;
  }

  private String readString(BufferedReader br) throws IOException {
    StringBuffer sb=new StringBuffer();
    int c;
    // Reads up to the next tab; the tab itself is consumed and is not part of the result.
    while((c=br.read())!='\t') {
      if(c<0) {
        throw new EOFException("Field without end in a truncated file");
      }
      sb.append((char)c);
    }
    // Reverses writeString, so a__TAB__b becomes a, tab, b again.
    return sb.toString().replaceAll("__TAB__","\t");
  }

  private int readInt(BufferedReader br) throws IOException {
    // A non-numeric field makes parseInt throw NumberFormatException.
    return Integer.parseInt(readString(br));
  }

  private Object readObject(BufferedReader br) throws IOException {
    int idx=readInt(br);
    return idOBJ(idx);
  }

  private Boolean readBool(BufferedReader br) throws IOException {
    String str=readString(br);
    // An empty field means null, and any value other than T reads as false.
    if (str.length() == 0) {
      return null;
    }
    return str.equals("T");
  }
  

  /**
   * Read stream and fill pedigree and layout.
   */
  public void deserialize(Reader r,Pedigree pedigree,Layout layout) throws IOException {
    BufferedReader br = new BufferedReader(r);


    // Read version tag
    if(readType(br)!='V') {
      throw new RuntimeException("Wrong file type");
    }

    int version  = readInt(br);
    // Files from newer versions are refused; any lower number is read using the version checks
    // below.
    if (version > 7) {
      throw new RuntimeException("Wrong file version.");
    }

    // Read lines
    int infoLineCount = 0;
    Character c = readType(br);
    while(c!=null) {
      switch(c) {
        // Number of Genotypes
        case 'G':
          {
            int nog=readInt(br);
            pedigree.setNumberOfGenotypes(nog);
            break;
          }

        // Person
        case 'P':
          {
            Person p = new Person(pedigree);
            // Registers the new person under its written serial so that R, S and B records can
            // look it up.
            ido.put(readInt(br),p); // Serial #
            p.setName(readString(br));
            // The ALVETEC ID field exists only from version 4 on.
            if (version >= 4) {
              String cegatid = readString(br);        
              // A field holding the text null leaves the ID unset.
              if(!cegatid.equals("null")) {
                p.setAlvetecID(Integer.parseInt(cegatid));
              }
            }
            p.setBirthday(readString(br));
            if (version >= 7) {
              p.setDeathdate(readString(br));            
              p.setSubLabel(readString(br));
            }
            p.setComment(readString(br));
            // Turns the ordinal back into an enum constant; an out-of-range ordinal throws
            // ArrayIndexOutOfBoundsException.
            p.setGender(Gender.values()[readInt(br)]);
            ComplexGenotype cg = new ComplexGenotype(pedigree);
            // Relies on a G record read earlier to set the count.
            for(int i=0; i!=pedigree.getNumberOfGenotypes(); i++) {
              SubGenotype sg = SubGenotype.deserialize(readInt(br));
              cg.setSubGenotype(i,sg);
            }
            p.setGenotype(cg);
            p.setLifeState(LifeState.values()[readInt(br)]);
            // Files before version 7 have no sub label field, so for persons in the MULTIPLE state
            // the comment is moved into the sub label and the comment is cleared.
            if (version < 7 && p.getLifestate() == LifeState.MULTIPLE) {
              p.setSubLabel(p.getComment());
              p.setComment("");
            }
            p.setIndexPatient(readBool(br));
            pedigree.addPerson(p);
            int x=readInt(br); 
            int y=readInt(br);
            // Uses the same renderer lookup as the writer, so the saved grid cell is restored for
            // this person.
            layout.placeAtGrid(RendererCache.getRenderer(p),x,y);
            break;
          }

        // Relationships (have to be after all persons!)
        case 'R':
          {
            // The serial is read first but registered only after both partners are linked.
            int idx=readInt(br); // Serial #
            Person p1 = (Person)readObject(br);
            Person p2 = (Person)readObject(br);
            boolean consang = readBool(br);
            Relationship rs = new Relationship(p1,p2,consang);
            // Both partners are linked to the relationship, in addition to the pedigree.
            p1.addPartner(rs);
            p2.addPartner(rs);
            ido.put(idx,rs);
            pedigree.addRelation(rs);
            break;
          }

        // Soft Relationships (have to be after all persons!)
        case 'S':
          {
            int idx=readInt(br); // Serial #
            Person p1 = (Person)readObject(br);
            Person p2 = (Person)readObject(br);
            SoftRelationship srs = new SoftRelationship(p1,p2);
            p1.addSoftRelationship(srs);
            p2.addSoftRelationship(srs);
            ido.put(idx,srs);
            pedigree.addSoftRelation(srs);
            break;
          }

        // Birth Event (have to be after its relationship!)
        case 'B':
          {
            int idx=readInt(br); // Serial #
            // The relationship comes from its serial, so its R record must already have been read;
            // a twin serial of -1 gives null.
            Relationship rs = (Relationship)readObject(br);
            Person child = (Person)readObject(br);
            Person twin = (Person)readObject(br);
            Boolean identical = readBool(br);
            BirthEvent be = new BirthEvent(rs,child);
            be.setTwin(twin);
            be.setIdentical(identical);
            rs.addBirthEvent(be);
            ido.put(idx,be);
            break;
          }

        // Quit!
        case 'X':
          // The X marker ends reading at once, and anything after it is ignored; like the
          // end-of-input path, it sets automatic labels.
          br.close();
          layout.setAutomaticLabels(pedigree);
          return;
          
        // Comments
        case 'C':
          {
            int position = readInt(br);
            String comment = readString(br);
            // position is the index the writer counted over getGenotypeRepresentatives().
            pedigree.getGenotypeRepresentatives()[position].setComment(comment);
            break;
          }
          
        case 'I':
          {
            String infoLine = readString(br);
            switch (infoLineCount) {
              case 0: pedigree.setFamily(infoLine);
                break;
              case 1: pedigree.setIdentifier(infoLine);
                break;
              case 2: pedigree.setComment(infoLine);
                break;
              case 3: pedigree.setDate(infoLine);
                break;
              default:
                break;
            }
            infoLineCount++;
            break;
          }
          
        // Unknown Line (not expected)
        default:
          break;
      }
      c=readType(br);
    }    
    // Reached when input ends without an X marker; labels are still set before closing.
    layout.setAutomaticLabels(pedigree);
    br.close();
  }

  public static String wrapLineBreaks(String string) {
    // Backslashes are doubled first so that the backslashes added for line breaks are not doubled
    // again; for example a, line break, b becomes the four characters a\nb.
    return string.replace("\\", "\\\\").replace("\n", "\\n");
  }

  // PedigreeExporter implementation

  @Override
  public String getDescription() {
    // With the extension below this gives Pedigree Text [*.txt].
    return "Pedigree Text [*" + getExtension() + "]";
  }

  @Override
  public String getExtension() {
    return ".txt";
  }

  @Override
  public void export(Pedigree pedigree, Layout layout, Component plotComponent, String fileName, int width,
                     int height) throws Exception {
    // try-with-resources closes the file stream even when serializing throws.
    try (FileOutputStream fos = new FileOutputStream(fileName)) {
      export(pedigree, layout, plotComponent, fos, width, height);
      fos.flush();
    }
  }

  @Override
  public void export(Pedigree pedigree, Layout layout, Component plotComponent, OutputStream os, int width,
                     int height) throws Exception {
    // The text is always encoded as UTF-8, matching the charset importInto reads with.
    serialize(pedigree, layout, new OutputStreamWriter(os, "UTF-8"));
  }

  @Override
  public void importInto(String filename, Pedigree pedigree, Layout layout) throws IOException {
    // Read as UTF-8, as export writes it, and closed also when reading fails.
    try (FileReader fr = new FileReader(filename, StandardCharsets.UTF_8)) {
      deserialize(fr, pedigree, layout);
    }
  }
}

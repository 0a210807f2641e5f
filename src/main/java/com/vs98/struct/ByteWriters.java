/*
 * Serialises annotated objects field by field through reflection. fieldsOf builds, and caches per
 * class, the ordered list of @FieldOrder fields. Reader fills an object by reading exactly each
 * field's size from an InputStream, and Writer emits the same fields in the same order to an
 * OutputStream. Both sides share that list and recurse into nested struct fields, so with the same
 * byte order they lay out identical bytes. Any IO or reflection failure is rethrown as
 * StructException.
 */
package com.vs98.struct;

import com.vs98.io.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads and writes @FieldOrder structs as packed C structs: no alignment, no padding, numbers in
 * the given byte order. Field types: byte, short, int, long (8 bytes), byte[] (its current length)
 * and nested structs.
 */
public final class ByteWriters {

    private ByteWriters() {
    }

    public static DataReader newReader(InputStream in, ByteOrder order) {
        return new Reader(in, order);
    }

    public static StructWriter newWriter(OutputStream out, ByteOrder order) {
        return new Writer(out, order);
    }

    /**
     * Same as newWriter.
     */
    public static StructWriter create(OutputStream out, ByteOrder order) {
        return newWriter(out, order);
    }

    // 每个类的字段表只算一次: 每个音视频帧都要读一个结构体
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    // 字段顺序: 父类在前, 每个类内按 order 升序 (同 order 按声明顺序)
    private static List<Field> fieldsOf(Class<?> clazz) {
        // After the first call for a class, reading or writing it does no further field lookups or
        // sorting.
        List<Field> cached = FIELDS.get(clazz);
        if (cached != null) {
            return cached;
        }
        List<Class<?>> chain = new ArrayList<>();
        // Walks up to, but not including, Object, inserting at the front, so the chain runs from
        // the topmost superclass down to clazz; for B extends A it is [A, B].
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<Field> fields = new ArrayList<>();
        for (Class<?> c : chain) {
            List<Field> own = new ArrayList<>();
            // getDeclaredFields includes private fields but not inherited ones, which is why each
            // class in the chain is scanned; fields without the annotation, such as constants, are
            // left out.
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(FieldOrder.class)) {
                    // Needed so private struct fields can be read and set.
                    f.setAccessible(true);
                    own.add(f);
                }
            }
            // Each class is sorted on its own, so orders compare only within one class: a
            // superclass field with order 9 still comes before a subclass field with order 1.
            Collections.sort(own, new Comparator<Field>() {
                @Override
                public int compare(Field a, Field b) {
                    return Integer.compare(a.getAnnotation(FieldOrder.class).order(),
                            b.getAnnotation(FieldOrder.class).order());
                }
            });
            fields.addAll(own);
        }
        FIELDS.put(clazz, fields);
        return fields;
    }

    private static class Reader implements DataReader {
        private final InputStream in;
        private final ByteOrder order;
        /**
         * Eight bytes fit the widest number, a long. The buffer is reused for every number, each
         * value being decoded from it before the next read overwrites it.
         */
        private final byte[] scratch = new byte[8];

        Reader(InputStream in, ByteOrder order) {
            this.in = in;
            this.order = order;
        }

        @Override
        public void readObject(Object target) throws StructException {
            try {
                for (Field f : fieldsOf(target.getClass())) {
                    Class<?> type = f.getType();
                    if (type == byte.class) {
                        // Each number is decoded at once in the reader's byte order; the bytes 01
                        // 00 read as a short give 1 in little endian and 256 in big endian.
                        f.setByte(target, number(1).get());
                    } else if (type == short.class) {
                        f.setShort(target, number(2).getShort());
                    } else if (type == int.class) {
                        f.setInt(target, number(4).getInt());
                    } else if (type == long.class) {
                        f.setLong(target, number(8).getLong());
                    } else if (type == byte[].class) {
                        byte[] array = (byte[]) f.get(target);
                        if (array == null) {
                            throw new StructException("byte[] without size: " + f.getName());
                        }
                        readFully(array, array.length);
                    } else if (type.isPrimitive() || type.isArray()) {
                        throw new StructException("unsupported field: " + f.getName());
                    } else {
                        // Every other object type is taken as a nested struct: an existing
                        // instance is filled in place, and a null one is created with its
                        // no-argument constructor.
                        Object nested = f.get(target);
                        if (nested == null) {
                            nested = type.newInstance();
                            f.set(target, nested);
                        }
                        readObject(nested);
                    }
                }
            } catch (IOException | ReflectiveOperationException e) {
                throw new StructException(e);
            }
        }

        private ByteBuffer number(int size) throws IOException, StructException {
            readFully(scratch, size);
            // The wrap starts at 0 with limit size, so the following get reads exactly the bytes
            // just read.
            return ByteBuffer.wrap(scratch, 0, size).order(order);
        }

        // 只读取所需字节, 不预读
        private void readFully(byte[] buf, int size) throws IOException, StructException {
            int done = 0;
            while (done < size) {
                // read may return fewer bytes than asked, so this loops until size bytes are in. A
                // result of -1 means the stream ended, reported with the count so far, e.g. "data
                // ends after 3 of 4 bytes".
                int n = in.read(buf, done, size - done);
                if (n < 0) {
                    throw new StructException("data ends after " + done + " of " + size + " bytes");
                }
                done += n;
            }
        }
    }

    private static class Writer implements StructWriter {
        private final OutputStream out;
        private final ByteOrder order;

        Writer(OutputStream out, ByteOrder order) {
            this.out = out;
            this.order = order;
        }

        @Override
        public void write(Object src) throws StructException {
            writeObject(src);
        }

        @Override
        public void writeObject(Object src) throws StructException {
            if (src == null) {
                throw new StructException("null struct");
            }
            try {
                for (Field f : fieldsOf(src.getClass())) {
                    Class<?> type = f.getType();
                    // Each put advances the position by the number's size, and that position later
                    // becomes the length written.
                    ByteBuffer buf = ByteBuffer.allocate(8).order(order);
                    if (type == byte.class) {
                        buf.put(f.getByte(src));
                    } else if (type == short.class) {
                        buf.putShort(f.getShort(src));
                    } else if (type == int.class) {
                        buf.putInt(f.getInt(src));
                    } else if (type == long.class) {
                        buf.putLong(f.getLong(src));
                    } else if (type == byte[].class) {
                        byte[] array = (byte[]) f.get(src);
                        if (array == null) {
                            throw new StructException("null byte[]: " + f.getName());
                        }
                        // Writes the whole array, so its length is this field's size, as on the
                        // reading side.
                        out.write(array);
                        // continue skips the buffer write at the end of the loop, because these
                        // bytes are already written.
                        continue;
                    } else if (type.isPrimitive() || type.isArray()) {
                        throw new StructException("unsupported field: " + f.getName());
                    } else {
                        // A null nested struct fails in the recursive call with "null struct",
                        // whereas the reader creates a missing one.
                        writeObject(f.get(src));
                        continue;
                    }
                    out.write(buf.array(), 0, buf.position());
                }
            } catch (IOException | IllegalAccessException e) {
                throw new StructException(e);
            }
        }
    }
}

/*
 * Blocking bounded byte queue between threads. Write waits until its whole array fits in the
 * 2048-byte buffer, and read waits for data or close. Each state change calls notifyAll so waiting
 * threads recheck, and every method locks the pipe, which guards buffer, count and closed
 * together.
 */
package net.solmedex;

public class BytePipe {

        private byte[] buffer = new byte[2048];
        private int count = 0;
        private boolean closed = false;

        public BytePipe() {
        }

        public synchronized int getCount() {
            return this.count;
        }

        public synchronized int read(byte[] data, int pos, int len) throws InterruptedException {
            while (this.count == 0 && !this.closed) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    throw e;
                }
            }

            // Close wins over pending data: once closed, read returns -1 even if bytes are still
            // buffered.
            if (this.closed) {
                return -1;
            } else {
                int delta = Math.min(this.count, len);
                System.arraycopy(this.buffer, 0, data, pos, delta);
                // Shifts the unread tail to index 0 so data always starts there; e.g. with count
                // 10 and len 4, 4 bytes are copied out, 6 move forward, and count becomes 6.
                System.arraycopy(this.buffer, delta, this.buffer, 0, this.count - delta);
                this.count -= delta;
                this.notifyAll();
                return delta;
            }
        }

        public synchronized void write(byte[] data) throws InterruptedException {
            while (this.count + data.length > this.buffer.length) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    throw e;
                }
            }

            System.arraycopy(data, 0, this.buffer, this.count, data.length);
            this.count += data.length;
            this.notifyAll();
        }

        public synchronized void close() {
            this.closed = true;
            this.notifyAll();
        }
}

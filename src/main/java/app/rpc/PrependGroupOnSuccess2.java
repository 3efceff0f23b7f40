package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependGroupOnSuccess2 implements Messages.ValueCallback2<Messages.Group> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependGroupOnSuccess2(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(Messages.Group group) {
        ArrayList arrayList = this.list;
        // Index 0 gets the group and the rest shift right, so the reply's first element is always
        // this result.
        arrayList.add(0, group);
        this.reply.reply(this.list);
    }
}

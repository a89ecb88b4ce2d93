// Stand-in for the host's form view.
package kd.bos.form;

/**
 * A view of an open page.
 */
public interface IFormView {

    FormShowParameter getFormShowParameter();
}
